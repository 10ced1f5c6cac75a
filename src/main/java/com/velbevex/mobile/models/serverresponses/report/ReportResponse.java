package com.velbevex.mobile.models.serverresponses.report;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply of the report service: status 0 with columns and rows, or an error code as status.
 */
public class ReportResponse {
    @SerializedName("Status")
    private int mStatus;
    @SerializedName("Columns")
    private ArrayList<ReportColumn> mColumns;
    @SerializedName("Data")
    private ArrayList<JsonObject> mData;

    public int getStatus() {
        return mStatus;
    }

    public ArrayList<ReportColumn> getColumns() {
        return mColumns;
    }

    public ArrayList<JsonObject> getData() {
        return mData;
    }
}
