/*
 * Maps the time zone list reply, whose TimeZone entries sit under key r; getResult returns null
 * when r is missing.
 */
package com.velbevex.mobile.models.serverresponses.setting.program;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The time zones offered in the program settings.
 */
public class TimeZoneResponse extends ArvResponse {
    @SerializedName("r")
    private ArrayList<TimeZone> mResult;

    public ArrayList<TimeZone> getResult() {
        return mResult;
    }
}
