/*
 * Exposes the four corners of a Google VisibleRegion through IVisibleRegion. Each call copies the
 * chosen corner into a new ArvLatLng.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.IVisibleRegion
import com.google.android.gms.maps.model.VisibleRegion

class GoogleVisibleRegion(val visibleRegion: VisibleRegion) : IVisibleRegion {
    /**
     * Near corners are at the bottom of the screen and far corners at the top. When the camera is
     * tilted, the four corners need not form a rectangle.
     */
    override fun nearLeft(): ArvLatLng {
        return ArvLatLng(visibleRegion.nearLeft.latitude, visibleRegion.nearLeft.longitude)
    }

    override fun nearRight(): ArvLatLng {
        return ArvLatLng(visibleRegion.nearRight.latitude, visibleRegion.nearRight.longitude)
    }

    override fun farLeft(): ArvLatLng {
        return ArvLatLng(visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude)
    }

    override fun farRight(): ArvLatLng {
        return ArvLatLng(visibleRegion.farRight.latitude, visibleRegion.farRight.longitude)
    }
}
