/*
 * Reads EditText content as trimmed text, optionally turning blank input into null.
 */
package com.velbevex.mobile.utils

import android.widget.EditText

object EditTextUtils {

    fun getText(editText: EditText): String {
        return editText.text.toString().trim()
    }

    fun getTextDefaultNull(editText: EditText): String? {
        // Input made only of whitespace counts as empty.
        return if (editText.text.toString().trim() == "") null else editText.text.toString().trim()
    }

}
