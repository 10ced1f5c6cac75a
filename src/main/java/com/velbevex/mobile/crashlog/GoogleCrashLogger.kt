/*
 * Passes each ICrashLogger call straight to the FirebaseCrashlytics singleton, which is fetched on
 * every call; the class keeps no state of its own.
 */
package com.velbevex.mobile.crashlog

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends everything to Firebase Crashlytics; used when Google Play services are present.
 */
class GoogleCrashLogger : ICrashLogger {
    override fun setUserId(id: String) {
        FirebaseCrashlytics.getInstance().setUserId(id)
    }

    override fun logException(ex: Throwable) {
        // The exception is recorded as a non-fatal report, and the app keeps running.
        FirebaseCrashlytics.getInstance().recordException(ex)
    }

    override fun setCustomKey(tag: String, desc: String) {
        FirebaseCrashlytics.getInstance().setCustomKey(tag, desc)
    }

    override fun log(log: String) {
        FirebaseCrashlytics.getInstance().log(log)
    }
}
