/*
 * Embeds a Huawei map fragment and hands the SDK's listener a HuaweiMapApi wrapper once the map
 * loads. getMapAsync stores the listener and registers this fragment as the Huawei callback.
 * onMapReady then wraps the map, or only logs when the listener or the map is null.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import android.util.Log
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener
import com.huawei.hms.maps.HuaweiMap

class HuaweiMapFragment : com.huawei.hms.maps.MapFragment(), com.huawei.hms.maps.OnMapReadyCallback {
    private val TAG = "GoogleMapFragment";
    private var mapReadyCallback: OnMapReadyListener?= null

    fun getMapAsync(mapReadyCallback: OnMapReadyListener? ) {
        // Only the latest listener is kept, so a map-ready event goes to whichever listener is
        // stored when it arrives.
        this.mapReadyCallback = mapReadyCallback
        super.getMapAsync(this);
    }

    override fun onMapReady(huaweiMap: HuaweiMap?) {

        if(mapReadyCallback != null){
            if(huaweiMap != null){
                Log.e(TAG, "onMapReady: huaweiMapReady")
                mapReadyCallback!!.onMapReady(HuaweiMapApi(huaweiMap))
            }else{
                Log.e(TAG, "onMapReady: googleMap is null" )
            }
        }else{
            Log.e(TAG, "onMapReady: mapReadyCallback is null" )
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = HuaweiMapFragment()
    }
}
