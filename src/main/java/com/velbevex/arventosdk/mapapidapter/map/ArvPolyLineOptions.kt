package com.velbevex.arventosdk.mapapidapter.map

/**
 * What a new polyline looks like. A null color keeps the map's default.
 */
class ArvPolyLineOptions {
    var geodesic: Boolean = false
    var color: Int? = null
    var width: Float = 10f
    var zIndex: Float = 0f
    var clickable: Boolean = false
    var points: List<ArvLatLng>? = null
}
