/*
 * A map fragment that turns the GoogleMap delivered by the platform into a GoogleMapApi and hands
 * it to the caller's OnMapReadyListener.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import android.util.Log

import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback

import kotlin.jvm.JvmStatic

class GoogleMapFragment : MapFragment(), OnMapReadyCallback {

    private var mapReadyCallback: OnMapReadyListener? = null
    private val TAG = "GoogleMapFragment";

    companion object {
        @JvmStatic
        fun newInstance() = GoogleMapFragment()
    }

    /**
     * Stores the listener before requesting the map, because onMapReady reads it. A later call
     * replaces the earlier listener.
     */
    public fun getMapAsync(mapReadyCallback: OnMapReadyListener?) {
        this.mapReadyCallback = mapReadyCallback
        super.getMapAsync(this)
    }

    /**
     * Each call wraps the map in a new GoogleMapApi, which registers itself as the map's event
     * listener.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        if (mapReadyCallback != null) {
            if (googleMap != null) {
                mapReadyCallback!!.onMapReady(GoogleMapApi(googleMap))
            } else {
                Log.e(TAG, "onMapReady: googleMap is null")
            }
        } else {
            Log.e(TAG, "onMapReady: mapReadyCallback is null")
        }
    }
}
