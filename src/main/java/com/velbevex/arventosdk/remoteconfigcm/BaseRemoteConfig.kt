package com.velbevex.arventosdk.remoteconfigcm

import android.os.Handler
import android.os.Looper

/**
 * Common part of the remote config services: the fetch settings and the fetch timeout.
 */
internal abstract class BaseRemoteConfig(val minFetchTimeInMillis: Long, val fetchTimeoutInMillis: Long) {

    var isFetchFinished = false
    var isTimedOut = false

    /**
     * Starts the timeout: if the fetch has not finished within fetchTimeoutInMillis, the listener
     * hears false and isTimedOut is set. Subclasses call this first, then fetch.
     */
    open fun fetchAndActivate(listener: RemoteConfigFetchListener, defaultsResId: Int) {
        isFetchFinished = false
        isTimedOut = false
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isFetchFinished) {
                isTimedOut = true
                listener.onFetched(false)
            }
        }, fetchTimeoutInMillis)
    }

    abstract fun getStringData(key: String): String

    abstract fun getBooleanData(key: String): Boolean

    abstract fun getDoubleData(key: String): Double

    abstract fun getLongData(key: String): Long
}
