package com.velbevex.arventosdk.mapapidapter.map

import android.graphics.Bitmap

/**
 * What a new marker looks like and where it goes. The anchor is a fraction of the icon size; the
 * default (0.5, 1) puts the icon's bottom centre on the position.
 */
class ArvMarkerOptions {
    var icon: Bitmap? = null
    var flat: Boolean = false
    var anchorU: Float = 0.5f
    var anchorV: Float = 1f
    var position: ArvLatLng? = null
    var rotation: Float = 0f
    var zIndex: Float = 0f
    var visible: Boolean = true

    fun setAnchor(anchorU: Float, anchorV: Float) {
        this.anchorU = anchorU
        this.anchorV = anchorV
    }
}
