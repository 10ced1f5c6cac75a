package com.velbevex.mobile.models;

import com.velbevex.mobile.models.serverresponses.setting.alarms.AlarmSetting;

import java.util.ArrayList;

/**
 * One row of the alarm settings category list: an icon, a title string resource and the items the row opens.
 * The list is kept by reference, so items added to it later show when the row is opened.
 */
public class SettingsMenuItemAlarmLabels {

    private int mImageResource;
    private int mTextResource;
    private ArrayList<AlarmSetting> mSelectionItems;

    public SettingsMenuItemAlarmLabels(int imageResource, int textResource, ArrayList<AlarmSetting> selectionItems) {
        mImageResource = imageResource;
        mTextResource = textResource;
        mSelectionItems = selectionItems;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public int getTextResource() {
        return mTextResource;
    }

    public ArrayList<AlarmSetting> getSelectionItems() {
        return mSelectionItems;
    }
}
