package com.velbevex.mobile.models.serverresponses.setting.labels;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A label the map may show beside a device, with its group and whether the user chose it.
 * selectedTemp holds the choice while the labels page is being edited.
 */
public class Label {
    @SerializedName("g")
    private String mGroup;
    @SerializedName("n")
    private String mName;
    @SerializedName("v")
    private String mValue;
    @SerializedName("s")
    private boolean mSelected;

    private transient boolean mSelectedTemp;

    public String getGroup() {
        return mGroup;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelectedTemp() {
        return mSelectedTemp;
    }

    public void setSelectedTemp(boolean selectedTemp) {
        mSelectedTemp = selectedTemp;
    }

    /**
     * The label as saved: its value and the choice being edited.
     */
    public JsonElement getJsonDataForSaving() {
        JsonObject data = new JsonObject();
        data.addProperty("v", mValue);
        data.addProperty("s", mSelectedTemp);
        return data;
    }
}
