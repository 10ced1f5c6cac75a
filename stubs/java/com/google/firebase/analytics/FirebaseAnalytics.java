// Stand-in for Firebase Analytics' FirebaseAnalytics (com.google.firebase:firebase-analytics):
// only the instance the app asks for at start.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
            Log.d("FirebaseAnalytics", "started for " + context.getPackageName());
        }
        return sInstance;
    }
}
