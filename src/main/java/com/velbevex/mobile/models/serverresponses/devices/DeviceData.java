/*
 * Gson maps a device suggestion's keys "ni", "l" and "d" to id, plate and driver name. The class
 * has only getters, and any key missing from the JSON leaves null.
 */
package com.velbevex.mobile.models.serverresponses.devices;

import com.google.gson.annotations.SerializedName;

/**
 * A device as offered for auto-completion.
 */
public class DeviceData {
    @SerializedName("ni")
    private String mDeviceId;
    @SerializedName("l")
    private String mLicencePlate;
    @SerializedName("d")
    private String mDriverName;

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getLicencePlate() {
        return mLicencePlate;
    }

    public String getDriverName() {
        return mDriverName;
    }
}
