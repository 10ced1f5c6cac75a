package com.velbevex.mobile.models.serverresponses.setting.alarms;

import com.google.gson.annotations.SerializedName;

/**
 * An alarm type in the user's alarm settings, with whether it is pushed as a notification.
 */
public class AlarmSetting {
    @SerializedName("g")
    private String mGroup;
    @SerializedName("n")
    private String mName;
    @SerializedName("v")
    private String mValue;
    @SerializedName("p")
    private boolean mPushNotification;

    public String getGroup() {
        return mGroup;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public boolean getPushNotification() {
        return mPushNotification;
    }

    public void setPushNotification(boolean pushNotification) {
        mPushNotification = pushNotification;
    }
}
