package com.velbevex.mobile.crashlog

/**
 * Crash-reporting backend chosen by ArvCrashLogger.
 */
interface ICrashLogger {
    fun setUserId(id: String)

    fun logException(ex: Throwable)

    fun setCustomKey(tag: String, desc: String)

    fun log(log: String)
}
