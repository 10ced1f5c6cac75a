/*
 * Gson maps the subscriber details: the title, id, tax office, address and phone. Each is a string
 * under a one- or two-letter key and is null when that key is missing. There are no setters, so
 * the object is only read.
 */
package com.velbevex.mobile.models.serverresponses.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * The subscriber (customer) the user belongs to; the id is the tax number.
 */
public class SubcriberInfo {
    @SerializedName("t")
    private String mTitle;
    @SerializedName("i")
    private String mId;
    @SerializedName("to")
    private String mTaxOffice;
    @SerializedName("a")
    private String mAddress;
    @SerializedName("p")
    private String mPhone;

    public String getTitle() {
        return mTitle;
    }

    public String getId() {
        return mId;
    }

    public String getTaxOffice() {
        return mTaxOffice;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPhone() {
        return mPhone;
    }
}
