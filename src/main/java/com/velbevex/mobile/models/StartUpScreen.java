package com.velbevex.mobile.models;

import com.google.gson.annotations.SerializedName;

/**
 * The map view the app opens with; login returns it as the user options ("uo").
 */
public class StartUpScreen {
    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lon")
    private double mLongitude;
    @SerializedName("z")
    private int mZoomLevel;

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public void setZoomLevel(int zoomLevel) {
        mZoomLevel = zoomLevel;
    }
}
