package com.velbevex.mobile.models.serverresponses.setting.program;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to reading or saving the program settings.
 */
public class ProgramSettingResponse extends ArvResponse {
    @SerializedName("r")
    private ProgramSetting mResult;

    public ProgramSetting getResult() {
        return mResult;
    }
}
