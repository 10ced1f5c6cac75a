/*
 * Maps the alarm settings reply, whose AlarmSetting list sits under key r; getAlarmSettings
 * returns null when r is missing.
 */
package com.velbevex.mobile.models.serverresponses.setting.alarms;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's alarm settings.
 */
public class AlarmsLabelResponse extends ArvResponse {
    @SerializedName("r")
    private ArrayList<AlarmSetting> mAlarmSettings;

    public ArrayList<AlarmSetting> getAlarmSettings() {
        return mAlarmSettings;
    }
}
