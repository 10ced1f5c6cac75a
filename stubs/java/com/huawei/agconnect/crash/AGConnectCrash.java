// Stand-in for AppGallery Connect's AGConnectCrash (com.huawei.agconnect:agconnect-crash): every call
// is written to the log.
package com.huawei.agconnect.crash;

import android.util.Log;

public class AGConnectCrash {

    private static final String TAG = "AGConnectCrash";
    private static AGConnectCrash sInstance;

    private AGConnectCrash() {
    }

    public static synchronized AGConnectCrash getInstance() {
        if (sInstance == null) sInstance = new AGConnectCrash();
        return sInstance;
    }

    /**
     * Only logged here; AppGallery Connect Crash itself switches crash collection on or off.
     */
    public void enableCrashCollection(boolean enable) {
        Log.d(TAG, "crash collection " + (enable ? "on" : "off"));
    }

    public void setUserId(String userId) {
        Log.d(TAG, "user id: " + userId);
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, String value) {
        Log.d(TAG, key + " = " + value);
    }
}
