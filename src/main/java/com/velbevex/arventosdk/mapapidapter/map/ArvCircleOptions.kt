package com.velbevex.arventosdk.mapapidapter.map

/**
 * What a new circle looks like; the radius is in metres. Null colors keep the map's defaults.
 */
class ArvCircleOptions {
    var center: ArvLatLng? = null
    var radius: Double = 0.0
    var fillColor: Int? = null
    var strokeColor: Int? = null
    var strokeWidth: Float = 10f
    var zIndex: Float = 0f
}
