/*
 * Adapts a Huawei CameraPosition to ICameraPosition, reading zoom, tilt, bearing and target from
 * the wrapped position on every call.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng
import com.velbevex.arventosdk.mapapidapter.map.ICameraPosition
import com.huawei.hms.maps.model.CameraPosition

internal class HuaweiCameraPosition(private val cameraPosition: CameraPosition) : ICameraPosition {
    override fun getZoom(): Float = cameraPosition.zoom

    override fun getTarget(): ArvLatLng {
        // Each call builds a new ArvLatLng that carries only the target's latitude and longitude.
        return ArvLatLng(cameraPosition.target.latitude, cameraPosition.target.longitude)
    }

    override fun getTilt(): Float = cameraPosition.tilt

    override fun getBearing(): Float = cameraPosition.bearing

}
