package com.velbevex.mobile.models.serverresponses.authentication;

import com.google.gson.annotations.SerializedName;

/**
 * Start-up view of the user: a zoom level, or above 20 a span in metres, and the centre.
 */
public class UserOptionsResponse {
    @SerializedName("z")
    public double zoomLevel;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("lon")
    public double longitude;
}
