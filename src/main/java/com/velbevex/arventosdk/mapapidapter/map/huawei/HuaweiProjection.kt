/*
 * Converts between screen pixels and map coordinates through a Huawei Projection. It translates
 * Huawei LatLng to ArvLatLng and back, and wraps the visible region in HuaweiVisibleRegion.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import android.graphics.Point

class HuaweiProjection(val projection: com.huawei.hms.maps.Projection) :
    com.velbevex.arventosdk.mapapidapter.map.IProjection {
    override fun fromScreenLocation(point: Point): com.velbevex.arventosdk.mapapidapter.map.ArvLatLng {
        var latlng = projection.fromScreenLocation(point)
        return com.velbevex.arventosdk.mapapidapter.map.ArvLatLng(latlng.latitude, latlng.longitude)
    }

    override fun toScreenLocation(latlng: com.velbevex.arventosdk.mapapidapter.map.ArvLatLng): Point {
        return  projection.toScreenLocation(com.huawei.hms.maps.model.LatLng(latlng.latitude, latlng.longitude))
    }

    /**
     * Reads the region from this projection on each call and wraps it without copying the corner
     * points.
     */
    override fun getVisibleReqion(): com.velbevex.arventosdk.mapapidapter.map.IVisibleRegion {
        val visibleRegion= projection.visibleRegion
        return HuaweiVisibleRegion(visibleRegion)
    }
}
