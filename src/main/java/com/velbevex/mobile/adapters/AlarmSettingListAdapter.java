/*
 * Supplies SettingsMenuAdapter with the icon and title resource ids of each alarm label menu item,
 * one row per list entry in list order. The base class does the inflating, binding and click
 * handling.
 */
package com.velbevex.mobile.adapters;

import com.velbevex.mobile.models.SettingsMenuItemAlarmLabels;

import java.util.ArrayList;

/**
 * Lists the alarm settings categories, each with an icon and a title.
 */
public class AlarmSettingListAdapter extends SettingsMenuAdapter {
    /**
     * The caller's list itself, not a copy, so the row count and row contents follow that list.
     */
    private ArrayList<SettingsMenuItemAlarmLabels> mItems;

    public AlarmSettingListAdapter(ArrayList<SettingsMenuItemAlarmLabels> items) {
        mItems = items;
    }

    @Override
    int getImageResource(int position) {
        return mItems.get(position).getImageResource();
    }

    @Override
    int getTextResource(int position) {
        return mItems.get(position).getTextResource();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
