package com.velbevex.arventosdk.mapapidapter.map;

/**
 * The four corners of the visible map area. Near is the bottom edge of the screen, far the top.
 */
public interface IVisibleRegion {

    ArvLatLng nearLeft();

    ArvLatLng nearRight();

    ArvLatLng farLeft();

    ArvLatLng farRight();
}
