package com.velbevex.arventosdk.mapapidapter.map.google

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.ICameraPosition
import com.google.android.gms.maps.model.CameraPosition

/**
 * Read-only adapter exposing a Google Maps camera position through ICameraPosition, so callers
 * never handle Google map types.
 */
internal class GoogleCameraPosition(private val cameraPosition: CameraPosition) : ICameraPosition {
    override fun getZoom(): Float = cameraPosition.zoom

    override fun getTarget(): ArvLatLng {
        return ArvLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
    }

    override fun getTilt(): Float = cameraPosition.tilt

    override fun getBearing(): Float = cameraPosition.bearing

}
