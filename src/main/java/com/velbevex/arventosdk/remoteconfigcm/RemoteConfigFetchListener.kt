package com.velbevex.arventosdk.remoteconfigcm

/**
 * Told once whether a remote config fetch succeeded. A timeout counts as a failure.
 */
interface RemoteConfigFetchListener {
    fun onFetched(isSuccess: Boolean)
}
