/*
 * Holds the devices picked for a report and encodes them under key "q" as a type code plus the
 * list of their node values.
 */
package com.velbevex.mobile.models.reports.filters;

import com.velbevex.world.ArvDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class DeviceReportFilter extends ReportFilterBase {

    /**
     * Sent as "t" unless setType changes it.
     */
    private int mType = 99;
    private ArrayList<ArvDevice> mSelected = new ArrayList<>();

    public DeviceReportFilter(boolean isActive) {
        super(isActive);
    }

    public JsonObject jsonData() {

        JsonArray selectedNodArray = new JsonArray();
        for (ArvDevice device:mSelected) {
            selectedNodArray.add(new JsonPrimitive(device.getNode()));
        }

        JsonObject mJsonData = new JsonObject();
        mJsonData.addProperty("t", mType);
        mJsonData.add("n", selectedNodArray);

        return mJsonData;
    }

    public String jsonDataKey() {
        return "q";
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Appends rather than replaces, so repeated calls pile up entries, duplicates included.
     */
    public void setSelected(ArrayList<ArvDevice> selected) {
        mSelected.addAll(selected);
    }

    /**
     * Returns the live list, so changes to it alter later jsonData output.
     */
    public ArrayList<ArvDevice> getSelected() {
        return mSelected;
    }
}
