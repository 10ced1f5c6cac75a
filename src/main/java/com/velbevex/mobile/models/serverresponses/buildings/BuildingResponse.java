package com.velbevex.mobile.models.serverresponses.buildings;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Building list; each item is parsed by BuildingParser.
 */
public class BuildingResponse extends ArvResponse {
    @SerializedName("d")
    public ArrayList<JsonObject> data;
}
