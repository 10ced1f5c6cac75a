/*
 * Maps the subscriber reply, whose SubcriberInfo object sits under key r; getSubcriberInfo returns
 * null when the reply lacks r.
 */
package com.velbevex.mobile.models.serverresponses.subscription;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to extranet/customer.
 */
public class SubscriberInfoResponse extends ArvResponse {
    @SerializedName("r")
    private SubcriberInfo mSubcriberInfo;

    public SubcriberInfo getSubcriberInfo() {
        return mSubcriberInfo;
    }
}
