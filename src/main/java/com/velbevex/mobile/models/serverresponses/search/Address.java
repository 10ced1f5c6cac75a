/*
 * Gson maps a place found by a search from the short JSON keys adr, lat and lon, and the getters
 * return them unchanged.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.google.gson.annotations.SerializedName;

/**
 * A place found by a search.
 */
public class Address {
    @SerializedName("adr")
    private String mAddress;
    /**
     * The coordinates are primitive doubles, so a missing key reads as 0.0 rather than null.
     */
    @SerializedName("lat")
    private double mLatitude;
    @SerializedName("lon")
    private double mLongitude;

    public String getAddress() {
        return mAddress;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
