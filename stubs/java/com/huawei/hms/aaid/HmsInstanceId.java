// Stand-in for HMS Core's HmsInstanceId (com.huawei.hms:base / aaid): the push token is a random id
// made on this device the first time and kept in the app's private preferences.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.huawei.hms.common.ApiException;

import java.util.UUID;

public class HmsInstanceId {

    private static final String PREFERENCES = "hms_instance_id";
    private static final String KEY_TOKEN = "token";

    private final Context mContext;

    private HmsInstanceId(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token;
        synchronized (HmsInstanceId.class) {
            token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        Log.d("HmsInstanceId", "token for app " + appId + ", scope " + scope);
        return token;
    }
}
