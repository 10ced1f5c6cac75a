/*
 * Chooses one crash logger per process on the first call: Google services win over Huawei
 * services, with NullCrashLogger as the fallback when neither is available. Later calls return the
 * cached object.
 */
package com.velbevex.mobile.crashlog

import android.content.Context
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils

class ArvCrashLogger {
    companion object {
        @Volatile
        private var instance: ICrashLogger? = null

        @JvmStatic
        fun getCrashLogger(context: Context): ICrashLogger {
            if (instance == null)
                synchronized(this) {
                    // The `instance ?:` checks inside the lock keep a logger another thread
                    // created while this thread waited.
                    instance = if (ServiceUtils.isGMSAvailable(context)) instance ?: GoogleCrashLogger()
                    else if (ServiceUtils.isHMSAvailable(context)) instance ?: HuaweiCrashLogger()
                    else instance ?: NullCrashLogger()
                }

            return instance!!
        }
    }
}
