package com.velbevex.mobile.models.serverresponses.subscription;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to extranet/devices: the devices under the subscription.
 */
public class SubscriptionDevicesResponse extends ArvResponse {
    @SerializedName("r")
    private ArrayList<SubscriptionDevice> mDevices;

    public ArrayList<SubscriptionDevice> getDevices() {
        return mDevices;
    }

    /**
     * One subscribed device with its subscription period, as the server formats it.
     */
    public static class SubscriptionDevice {
        @SerializedName("n")
        private String mNode;
        @SerializedName("p")
        private String mLicensePlate;
        @SerializedName("s")
        private String mStartDate;
        @SerializedName("e")
        private String mEndDate;

        public String getNode() {
            return mNode;
        }

        public String getLicensePlate() {
            return mLicensePlate;
        }

        public String getStartDate() {
            return mStartDate;
        }

        public String getEndDate() {
            return mEndDate;
        }
    }
}
