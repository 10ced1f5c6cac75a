/*
 * Wraps one app-private SharedPreferences file, named after the package, behind a lazily created
 * shared instance. Two boolean flags are written synchronously with commit and read back with
 * defaults. An unset show-again flag reads true, and an unset data-cleaned flag reads false.
 */
package com.velbevex.mobile.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager private constructor(context: Context) {
    private val prefManager: SharedPreferences
    private val editor: SharedPreferences.Editor

    init {
        prefManager = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        // One editor is created here and reused by both setters.
        editor = prefManager.edit()
    }

    fun setIsShowAgain(showAgain: Boolean): Boolean {
        // Returns the result of commit, so the caller learns whether the write succeeded.
        return editor.putBoolean(KEY_SHOW_AGAIN, showAgain).commit()
    }

    val isShowAgain: Boolean
        get() = prefManager.getBoolean(KEY_SHOW_AGAIN, true)

    fun setIsAppDataCleaned(value: Boolean): Boolean {
        return editor.putBoolean(KEY_IS_APP_DATA_CLEANED, value).commit()
    }

    val isAppDataCleaned: Boolean
        get() = prefManager.getBoolean(KEY_IS_APP_DATA_CLEANED, false)

    companion object {
        private var instance: PreferenceManager? = null
        private const val KEY_SHOW_AGAIN = "showAgain"
        private const val KEY_IS_APP_DATA_CLEANED = "isAppDataCleaned"
        @JvmStatic
        fun getInstance(context: Context): PreferenceManager {
            // The instance is built from the first caller's context, and contexts passed in later
            // calls are ignored.
            if (instance == null) instance = PreferenceManager(context)
            return instance!!
        }
    }
}
