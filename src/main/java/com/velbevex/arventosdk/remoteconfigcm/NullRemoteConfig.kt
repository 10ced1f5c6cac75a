package com.velbevex.arventosdk.remoteconfigcm

/**
 * Used when neither Google nor Huawei services are present: every fetch fails and every value is
 * empty.
 */
internal class NullRemoteConfig(minFetchTimeInMillis: Long, fetchTimeoutInMillis: Long) :
    BaseRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis) {

    override fun fetchAndActivate(listener: RemoteConfigFetchListener, defaultsResId: Int) {
        listener.onFetched(false)
    }

    override fun getStringData(key: String): String = ""

    override fun getBooleanData(key: String): Boolean = false

    override fun getDoubleData(key: String): Double = 0.0

    override fun getLongData(key: String): Long = 0L
}
