package com.velbevex.mobile.utils;

import android.util.Log;

/**
 * Short-hand debug log under the app's tag.
 */
public class L {

    public static void l(String message) {
        Log.d(Constants.APP, message);
    }
}
