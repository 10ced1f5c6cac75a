/*
 * Wraps a Google Maps Projection so the SDK can convert between map-view pixels and geographic
 * coordinates. Coordinates are translated between LatLng and ArvLatLng on the way in and on the
 * way out.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import android.graphics.Point
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.IProjection
import com.velbevex.arventosdk.mapapidapter.map.IVisibleRegion
import com.google.android.gms.maps.Projection
import com.google.android.gms.maps.model.LatLng

class GoogleProjection(val projection: Projection) : IProjection {
    /**
     * The point is in pixels relative to the map view; the result is a new ArvLatLng.
     */
    override fun fromScreenLocation(point: Point): ArvLatLng {
        val latLng = projection.fromScreenLocation(point)
        return ArvLatLng(latLng.latitude, latLng.longitude)
    }

    override fun toScreenLocation(latlng: ArvLatLng): Point {
        return projection.toScreenLocation(LatLng(latlng.latitude, latlng.longitude))
    }

    /**
     * Each call wraps the projection's visible region in a new GoogleVisibleRegion.
     */
    override fun getVisibleReqion(): IVisibleRegion {
        return GoogleVisibleRegion(projection.visibleRegion)
    }
}
