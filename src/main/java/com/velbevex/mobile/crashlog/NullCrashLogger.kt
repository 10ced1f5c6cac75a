package com.velbevex.mobile.crashlog

/**
 * Drops everything; used when neither Google nor Huawei services are present.
 */
class NullCrashLogger : ICrashLogger {
    override fun setUserId(id: String) {
    }

    override fun logException(ex: Throwable) {
    }

    override fun setCustomKey(tag: String, desc: String) {
    }

    override fun log(log: String) {
    }
}
