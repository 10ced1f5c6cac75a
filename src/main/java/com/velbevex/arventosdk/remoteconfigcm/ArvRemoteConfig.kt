package com.velbevex.arventosdk.remoteconfigcm

import android.content.Context
import android.util.Log
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils

object ArvRemoteConfig {

    private var remoteConfig: BaseRemoteConfig? = null

    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours. This fits in Int before toLong.
     */
    private const val MIN_FETCH_TIME_IN_MILLIS: Long = (6 * 60 * 60 * 1000).toLong()
    private const val FETCH_TIMEOUT: Long = 10000L


    /**
     *
     * @param minFetchTimeInMillis Minimum time between fetches.
     * @param fetchTimeoutInMillis Timeout for fetch the config from server.
     */
    @JvmStatic
    fun init(minFetchTimeInMillis: Long = MIN_FETCH_TIME_IN_MILLIS, fetchTimeoutInMillis: Long = FETCH_TIMEOUT, context: Context) {
        // GMS takes priority over HMS, and NullRemoteConfig is the fallback when neither is
        // available. Calling init again replaces the current instance.
        remoteConfig = when {
            ServiceUtils.isGMSAvailable(context) -> GoogleRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis)
            ServiceUtils.isHMSAvailable(context) -> HuaweiRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis)
            else -> NullRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis)
        }
    }

    /**
     * It uses the configuration from xml file
     *
     * @param listener Listener for fetch process is completed.
     * @param defaultsResId resource id of xml file that consists of configuration default values
     */
    @JvmStatic
    fun fetchAndActivate(listener: RemoteConfigFetchListener, defaultsResId: Int) {
        Log.d("Velbevex", "Remote Config fetchAndActivate")
        checkRemoteConfig()
        // The listener and resource id are passed through unchanged to whichever implementation
        // init chose.
        remoteConfig!!.fetchAndActivate(listener, defaultsResId)
    }


    /**
     * It returns as String the value of configuration setting
     *
     * @param key Key of configuration setting
     */
    @JvmStatic
    fun getStringData(key: String): String {
        checkRemoteConfig()
        return remoteConfig!!.getStringData(key)
    }

    /**
     * It returns as Boolean the value of configuration setting
     *
     * @param key Key of configuration setting
     */
    @JvmStatic
    fun getBooleanData(key: String): Boolean {
        checkRemoteConfig()
        return remoteConfig!!.getBooleanData(key)
    }

    /**
     * It returns as Double the value of configuration setting
     *
     * @param key Key of configuration setting
     */
    @JvmStatic
    fun getDoubleData(key: String): Double {
        checkRemoteConfig()
        return remoteConfig!!.getDoubleData(key)
    }

    /**
     * It returns as Long the value of configuration setting
     *
     * @param key Key of configuration setting
     */
    @JvmStatic
    fun getLongData(key: String): Long {
        checkRemoteConfig()
        return remoteConfig!!.getLongData(key)
    }

    /**
     * Every public accessor calls this first, so the !! that follows cannot fail. Any use before
     * init throws a plain Exception with this message.
     */
    private fun checkRemoteConfig() {
        if (remoteConfig == null) {
            throw Exception("You have to call init first.")
        }
    }
}
