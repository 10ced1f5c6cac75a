/*
 * Sends the user id, custom keys, log lines and exceptions to the AppGallery Connect crash
 * service, which is fetched through its shared instance on each call.
 */
package com.velbevex.mobile.crashlog

import com.huawei.agconnect.crash.AGConnectCrash

class HuaweiCrashLogger : ICrashLogger {
    /**
     * Collection is switched on as soon as the logger is built.
     */
    init {
        AGConnectCrash.getInstance().enableCrashCollection(true)
    }

    override fun setUserId(id: String) {
        AGConnectCrash.getInstance().setUserId(id)
    }

    /**
     * The exception is sent as log text holding its full stack trace.
     */
    override fun logException(ex: Throwable) {
        AGConnectCrash.getInstance().log(ex.stackTraceToString())
    }

    override fun setCustomKey(tag: String, desc: String) {
        AGConnectCrash.getInstance().setCustomKey(tag, desc)
    }

    override fun log(log: String) {
        AGConnectCrash.getInstance().log(log)
    }
}
