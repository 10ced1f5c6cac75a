/*
 * Follows the same flow as HuaweiMapFragment, but for the support-library map fragment.
 * getMapAsync stores the SDK listener and registers this fragment with Huawei. onMapReady wraps
 * the delivered map in HuaweiMapApi for that listener.
 */
package com.velbevex.arventosdk.mapapidapter.map.huawei

import android.util.Log
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener

class HuaweiSupportMapFragment : com.huawei.hms.maps.SupportMapFragment(), com.huawei.hms.maps.OnMapReadyCallback {
    private val TAG = "GoogleMapFragment";
    private var mapReadyCallback: OnMapReadyListener?= null

    fun getMapAsync(mapReadyCallback: OnMapReadyListener? ) {
        this.mapReadyCallback = mapReadyCallback
        super.getMapAsync(this);
    }

    /**
     * If no listener is stored or the map is null, the event is only logged and no listener is
     * called.
     */
    override fun onMapReady(huaweiMap: com.huawei.hms.maps.HuaweiMap?) {
        if(mapReadyCallback != null){
            if(huaweiMap != null){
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
        fun newInstance() = HuaweiSupportMapFragment()
    }
}
