/*
 * Extends the shared envelope with one JSON record under "Record" and an array under "Data", each
 * null when absent.
 */
package com.velbevex.mobile.models.web4models.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class DBIOResult extends ArvResponse {


    @SerializedName("Record")
    public JsonObject SingleResult = null;

    @SerializedName("Data")
    public JsonArray ListResult = null;
}
