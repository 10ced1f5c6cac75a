/*
 * Lazily creates Google Analytics trackers and caches them in a process-wide singleton.
 * getInstance throws until initialize has run, and a later initialize call keeps the first
 * instance and its context.
 */
package com.velbevex.mobile.utils;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Google Analytics tracker per target. initialize must run first (VelbevexApp does it
 * at start); each tracker is made on its first request.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers mInstance;

    private final Context mContext;
    private final Map<Target, Tracker> mTrackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (mInstance == null) {
            mInstance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException("AnalyticsTrackers.initialize was not called");
        }
        return mInstance;
    }

    public synchronized Tracker get(Target target) {
        Tracker tracker = mTrackers.get(target);
        if (tracker == null) {
            // Every target gets a tracker built from the same Constants.APP id; the map only
            // ensures that each target gets a single tracker.
            tracker = GoogleAnalytics.getInstance(mContext).newTracker(Constants.APP);
            mTrackers.put(target, tracker);
        }
        return tracker;
    }
}
