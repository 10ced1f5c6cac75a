/*
 * Exposes the four corners of a Huawei VisibleRegion as ArvLatLng values. Each accessor reads one
 * corner and copies its latitude and longitude into a new object.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

class HuaweiVisibleRegion(val visibleRegion: com.huawei.hms.maps.model.VisibleRegion) : com.velbevex.arventosdk.mapapidapter.map.IVisibleRegion {
    /**
     * Near corners are at the bottom of the screen and far corners at the top. With a tilted
     * camera the region is a trapezoid, not a rectangle.
     */
    override fun nearLeft(): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        var latlng =  visibleRegion.nearLeft
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(latlng.latitude, latlng.longitude)
    }

    override fun nearRight(): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        var latlng = visibleRegion.nearRight
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(latlng.latitude, latlng.longitude)
    }

    override fun farLeft(): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        val latlng = visibleRegion.farLeft
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(latlng.latitude, latlng.longitude)
    }

    override fun farRight(): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        val latlng = visibleRegion.farRight
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(latlng.latitude, latlng.longitude)

    }
}
