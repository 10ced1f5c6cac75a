package com.velbevex.mobile.models.serverresponses.subscription;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

/**
 * Reply to extranet/devices: the devices under the subscription.
 */
public class SubscriptionDevicesResponse extends ArvResponse {
    @Expose
    @SerializedName("d")
    private ArrayList<SubscriptionDevice> mDevices;

    public ArrayList<SubscriptionDevice> getDevices() {
        return mDevices;
    }

    /**
     * One subscribed device: node id, plate, device model and the date of its last data, read by
     * the app's own Gson (Utils.fromJson) from the server's yyyyMMddHHmmss.
     */
    public static class SubscriptionDevice {
        @Expose
        @SerializedName("ni")
        private String mNode;
        @Expose
        @SerializedName("l")
        private String mLicensePlate;
        @Expose
        @SerializedName("dm")
        private String mDeviceModel;
        @Expose
        @SerializedName("dat")
        private Date mDate;

        public String getNode() {
            return mNode;
        }

        public String getLicensePlate() {
            return mLicensePlate;
        }

        public String getDeviceModel() {
            return mDeviceModel;
        }

        public Date getDate() {
            return mDate;
        }
    }
}
