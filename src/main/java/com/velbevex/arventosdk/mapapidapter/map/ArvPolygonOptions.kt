package com.velbevex.arventosdk.mapapidapter.map

/**
 * What a new polygon looks like. Null colors keep the map's defaults.
 */
class ArvPolygonOptions {
    var fillColor: Int? = null
    var strokeColor: Int? = null
    var geodesic: Boolean = false
    var points: Iterable<ArvLatLng>? = null
    var zIndex: Float = 0f
}
