package com.velbevex.mobile.models.dvr;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the stream URL of one camera channel of a DVR device.
 */
public class GetDvrUrlRequest {
    @SerializedName("CHANNEL")
    public int channel;
    @SerializedName("CHANNELINDEX")
    public int channelIndex;
    @SerializedName("DEVICEID")
    public String deviceId;
    @SerializedName("NODETYPE")
    public int nodeType;
}
