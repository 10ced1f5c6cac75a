package com.velbevex.mobile.models.serverresponses.subscription;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to extranet/devices: the devices under the subscription.
 */
public class SubscriptionDevicesResponse extends ArvResponse {
    @SerializedName("d")
    private ArrayList<SubscriptionDevice> mDevices;

    public ArrayList<SubscriptionDevice> getDevices() {
        return mDevices;
    }

    /**
     * One subscribed device: node id, plate, device model and the date of its last data, as the
     * server formats it.
     */
    public static class SubscriptionDevice {
        @SerializedName("ni")
        private String mNode;
        @SerializedName("l")
        private String mLicensePlate;
        @SerializedName("dm")
        private String mDeviceModel;
        @SerializedName("dat")
        private String mDate;

        public String getNode() {
            return mNode;
        }

        public String getLicensePlate() {
            return mLicensePlate;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        public String getDate() {
            return mDate;
        }
    }
}
