// Stand-in for Google Analytics v4's Tracker (play-services-analytics-impl): each hit is written
// to the log together with the values set on the tracker.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";
    private static final String SCREEN_NAME = "screenName";

    private final String mTrackingId;
    private final Map<String, String> mValues = new HashMap<>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    /**
     * A null value removes the key.
     */
    public synchronized void set(String key, String value) {
        if (value == null) mValues.remove(key);
        else mValues.put(key, value);
    }

    public void setScreenName(String screenName) {
        set(SCREEN_NAME, screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(mValues);
        all.putAll(hit);
        Log.d(TAG, mTrackingId + " " + all);
    }
}
