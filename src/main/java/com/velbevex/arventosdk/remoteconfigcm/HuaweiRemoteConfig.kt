/*
 * Backs the remote config API with AppGallery Connect Remote Config. fetchAndActivate applies the
 * XML defaults synchronously and then starts an asynchronous fetch. On success, the fetched values
 * are applied to the config before the listener hears true. On failure or cancellation, the
 * listener hears false. Unlike the Google version, the listener is called without checking
 * isTimedOut.
 */
package com.velbevex.arventosdk.remoteconfigcm

import android.util.Log
import com.huawei.agconnect.remoteconfig.AGConnectConfig

internal class HuaweiRemoteConfig(minFetchTimeInMillis: Long, fetchTimeoutInMillis: Long)
    : BaseRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis) {

    private val config: AGConnectConfig = AGConnectConfig.getInstance()

    override fun fetchAndActivate(listener: RemoteConfigFetchListener, defaultsResId: Int) {
        super.fetchAndActivate(listener, defaultsResId)

        Log.d("Velbevex", "Remote Config Huawei fetchAndActivate")

        // Applied before the fetch so the getters have values even when the fetch fails.
        config.applyDefault(defaultsResId)

        // The minimum fetch interval, converted to seconds, is the only setting passed here.
        config
            .fetch(minFetchTimeInMillis / 1000)
            .addOnSuccessListener{
                config.apply(it)
                config.getMergedAll()
                isFetchFinished = true
                // On each of the three paths, isFetchFinished is set before the listener is
                // called.
                listener.onFetched(true)
            }
            .addOnFailureListener {
                Log.d("Velbevex", "Remote Config Huawei addOnFailureListener")
                isFetchFinished = true
                listener.onFetched(false)
            }
            .addOnCanceledListener {
                isFetchFinished = true
                Log.d("Velbevex", "Remote Config Huawei addOnCanceledListener")
                listener.onFetched(false)
            }
    }

    override fun getStringData(key: String): String {
        return config.getValueAsString(key)
    }

    override fun getBooleanData(key: String): Boolean {
        return config.getValueAsBoolean(key)
    }

    override fun getDoubleData(key: String): Double {
        return config.getValueAsDouble(key)
    }

    override fun getLongData(key: String): Long {
        // On every call, logs at error level which source the value for this key comes from.
        Log.e("HuaweiRemoteConf", "getLongData: SOURCE: ${config.getSource(key)}" )
        return config.getValueAsLong(key)
    }
}
