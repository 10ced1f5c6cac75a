/*
 * Carries a session id, the user and group identity, and nested user options, rights, program
 * setting and label list, each bound by Gson to a short JSON key. When a key is absent,
 * userGroupId stays 0 and the other fields stay null, so callers must null-check the nested
 * objects.
 */
package com.velbevex.mobile.models.serverresponses.authentication;

import com.velbevex.mobile.models.serverresponses.setting.labels.Label;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSetting;
import com.velbevex.mobile.models.serverresponses.userrights.UserRightResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AuthenticationResult {
    @SerializedName("si")
    public String sessionId;
    @SerializedName("un")
    public String username;
    @SerializedName("ugi")
    public int userGroupId;
    @SerializedName("ug")
    public String userGroup;
    @SerializedName("uo")
    public UserOptionsResponse userOptions;
    @SerializedName("rght")
    public UserRightResponse userRights;
    @SerializedName("pp")
    public ProgramSetting programSetting;
    @SerializedName("dlp")
    public ArrayList<Label> labelSettings;
}
