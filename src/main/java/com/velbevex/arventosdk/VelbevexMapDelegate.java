package com.velbevex.arventosdk;

import android.location.Location;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;

/**
 * Receives what the user does on a VelbevexMap: taps, long presses, object selection and the
 * current-location button.
 */
public interface VelbevexMapDelegate {

    void velbevexMapOnMapSingleTapped(ArvLocation location);

    void velbevexMapOnMapLongPressed(ArvLocation location);

    void velbevexMapOnMapObjectSelected(ArvMapObject mapObject);

    /**
     * The previously selected object, which is null when nothing was selected.
     */
    void velbevexMapOnMapObjectDeselected(ArvMapObject mapObject);

    /**
     * status is true when the location is asked for and false when it is hidden; location is null
     * when none is known.
     */
    void velbevexMapShowCurrenLocationPressed(boolean status, boolean hasLocation, Location location);
}
