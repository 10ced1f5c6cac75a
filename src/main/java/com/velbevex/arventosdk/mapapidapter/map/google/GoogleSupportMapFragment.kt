/*
 * Extends Google's SupportMapFragment so the SDK's OnMapReadyListener receives a GoogleMapApi
 * instead of a raw GoogleMap. getMapAsync with a listener first stores the listener, then
 * registers this fragment as Google's callback. When Google calls onMapReady, the map is wrapped
 * and passed on.
 */
package com.velbevex.arventosdk.mapapidapter.map.google

import android.util.Log
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

class GoogleSupportMapFragment : SupportMapFragment(), OnMapReadyCallback {
    private val TAG: String = "GoogleMapFragment"
    private var mapReadyCallback: OnMapReadyListener? = null

    /**
     * Only the latest listener is kept. Calling this again before the map is ready replaces the
     * earlier listener.
     */
    fun getMapAsync(callback: OnMapReadyListener?){
        this.mapReadyCallback = callback
        getMapAsync(this)
    }

    companion object {
        @JvmStatic
        fun newInstance(): GoogleSupportMapFragment {
            return GoogleSupportMapFragment()
        }
    }

    /**
     * If no listener was stored, or Google passes a null map, an error is logged and no listener
     * is notified.
     */
    override fun onMapReady(googleMap: GoogleMap?) {

        if (mapReadyCallback != null) {
            if (googleMap != null)
                mapReadyCallback?.onMapReady(GoogleMapApi(googleMap))
            else
                Log.e(TAG, "onMapReady: googleMap is null")
        } else
            Log.e(TAG, "onMapReady: mapReadyCallback is null")

    }
}
