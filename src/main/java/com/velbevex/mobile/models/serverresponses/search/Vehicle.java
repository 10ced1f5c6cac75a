/*
 * Gson maps a vehicle found by a search: the node id under ni, the driver under d and the license
 * plate under l. All three are strings that stay null when their key is missing.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.google.gson.annotations.SerializedName;

/**
 * A vehicle found by a search.
 */
public class Vehicle {
    @SerializedName("ni")
    private String mNode;
    @SerializedName("d")
    private String mDriver;
    @SerializedName("l")
    private String mLicensePlate;

    public String getNode() {
        return mNode;
    }

    public String getDriver() {
        return mDriver;
    }

    public String getLicensePlate() {
        return mLicensePlate;
    }
}
