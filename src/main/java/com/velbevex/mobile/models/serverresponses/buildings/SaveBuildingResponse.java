package com.velbevex.mobile.models.serverresponses.buildings;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to saving a building: the building as stored.
 */
public class SaveBuildingResponse extends ArvResponse {
    @SerializedName("r")
    private JsonObject mResult;

    public JsonObject getResult() {
        return mResult;
    }
}
