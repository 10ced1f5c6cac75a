// Stand-in for HMS Push Kit's HmsMessaging (com.huawei.hms:push): switching push on or off is
// written to the log and succeeds at once.
package com.huawei.hms.push;

import android.content.Context;
import android.util.Log;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {

    private static final String TAG = "HmsMessaging";
    private static HmsMessaging sInstance;

    private HmsMessaging() {
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        if (sInstance == null) sInstance = new HmsMessaging();
        return sInstance;
    }

    public Task<Void> turnOnPush() {
        Log.d(TAG, "push on");
        return Task.forResult(null);
    }

    public Task<Void> turnOffPush() {
        Log.d(TAG, "push off");
        return Task.forResult(null);
    }
}
