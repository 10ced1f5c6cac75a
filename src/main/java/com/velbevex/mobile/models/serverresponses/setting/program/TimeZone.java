package com.velbevex.mobile.models.serverresponses.setting.program;

import com.google.gson.annotations.SerializedName;

/**
 * A time zone the user may choose: the stored value and its display name.
 */
public class TimeZone {
    @SerializedName("v")
    private String mValue;
    @SerializedName("n")
    private String mName;

    public String getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }
}
