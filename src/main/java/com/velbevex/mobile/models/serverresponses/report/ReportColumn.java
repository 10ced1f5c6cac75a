package com.velbevex.mobile.models.serverresponses.report;

import com.google.gson.annotations.SerializedName;

/**
 * A report column: the key of its value in each row, and its caption.
 */
public class ReportColumn {
    @SerializedName("DataField")
    private String mDataField;
    @SerializedName("Caption")
    private String mCaption;

    public String getDataField() {
        return mDataField;
    }

    public String getCaption() {
        return mCaption;
    }
}
