// Stand-in for HMS Push Kit's HmsMessageService (com.huawei.hms:push): the service the push kit
// hands new tokens and messages to; the default handlers write them to the log.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class HmsMessageService extends Service {

    private static final String TAG = "HmsMessageService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
        Log.d(TAG, "new token: " + token);
    }

    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message received");
    }
}
