/*
 * Holds device records as raw JsonObjects that each caller reads by key, with take and skip counts
 * and a flag from "vse" that stays false when that key is absent.
 */
package com.velbevex.mobile.models.serverresponses.devices;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DevicesResponse extends ArvResponse{
    @SerializedName("tk")
    public int take;
    @SerializedName("d")
    public ArrayList<JsonObject> data;

    @SerializedName("sk")
    public int skip;

    @SerializedName("vse")
    public boolean isDeviceStateSourceSocket = false;
}
