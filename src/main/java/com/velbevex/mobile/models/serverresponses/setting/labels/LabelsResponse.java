/*
 * Maps the labels reply, whose Label list sits under key r; getResult returns null when the reply
 * lacks r.
 */
package com.velbevex.mobile.models.serverresponses.setting.labels;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Every label with the user's choice.
 */
public class LabelsResponse extends ArvResponse {
    @SerializedName("r")
    private ArrayList<Label> mResult;

    public ArrayList<Label> getResult() {
        return mResult;
    }
}
