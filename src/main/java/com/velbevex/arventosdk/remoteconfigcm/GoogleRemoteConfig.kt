/*
 * Backs the remote config API with Firebase Remote Config, reading values from the shared Firebase
 * instance. fetchAndActivate chains three asynchronous steps: load defaults from the XML resource,
 * apply the interval and timeout settings, then fetch and activate. Each step starts only after
 * the previous one succeeds. Every failure or cancellation along the way goes through fetchFailed.
 * Every outcome sets isFetchFinished, and the listener hears about it only while isTimedOut is
 * false.
 */
package com.velbevex.arventosdk.remoteconfigcm

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal class GoogleRemoteConfig(minFetchTimeInMillis: Long, fetchTimeoutInMillis: Long) :
    BaseRemoteConfig(minFetchTimeInMillis, fetchTimeoutInMillis) {

    private var firebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    override fun fetchAndActivate(listener: RemoteConfigFetchListener, defaultsResId: Int) {
        // The inherited handling runs before any Firebase call is started.
        super.fetchAndActivate(listener, defaultsResId)

        // Firebase settings take seconds
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(fetchTimeoutInMillis / 1000)
            .setMinimumFetchIntervalInSeconds(minFetchTimeInMillis / 1000)
            .build()

        // Integer division drops remainders: a 10000 ms timeout becomes 10 s, and 1500 ms would
        // become 1 s. Defaults are set first so the getters fall back to the XML values if the
        // fetch fails.
        firebaseRemoteConfig
            .setDefaultsAsync(defaultsResId)
            .addOnSuccessListener {
                firebaseRemoteConfig
                    .setConfigSettingsAsync(configSettings)
                    .addOnSuccessListener {

                        firebaseRemoteConfig
                            .fetchAndActivate()
                            .addOnSuccessListener {
                                isFetchFinished = true
                                // A result that arrives after isTimedOut has been set is recorded
                                // but not reported.
                                if (!isTimedOut)
                                    listener.onFetched(true)
                            }
                            .addOnFailureListener {
                                fetchFailed(listener)
                            }
                            .addOnCanceledListener {
                                fetchFailed(listener)
                            }
                    }
                    .addOnFailureListener {
                        fetchFailed(listener)
                    }
                    .addOnCanceledListener {
                        fetchFailed(listener)
                    }
            }
            .addOnFailureListener {
                fetchFailed(listener)
            }
            .addOnCanceledListener {
                fetchFailed(listener)
            }
    }

    /**
     * Shared by all six failure and cancel paths. It mirrors the success path but reports false.
     */
    private fun fetchFailed(listener: RemoteConfigFetchListener) {
        isFetchFinished = true
        if (!isTimedOut)
            listener.onFetched(false)
    }

    /**
     * Returns the activated value if there is one, otherwise the default loaded from the XML
     * resource.
     */
    override fun getStringData(key: String): String {
        return firebaseRemoteConfig.getString(key)
    }

    override fun getBooleanData(key: String): Boolean {
        return firebaseRemoteConfig.getBoolean(key)
    }

    override fun getDoubleData(key: String): Double {
        return firebaseRemoteConfig.getDouble(key)
    }

    override fun getLongData(key: String): Long {
        return firebaseRemoteConfig.getLong(key)
    }
}
