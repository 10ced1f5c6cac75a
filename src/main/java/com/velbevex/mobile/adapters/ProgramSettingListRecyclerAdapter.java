/*
 * Supplies SettingsMenuAdapter with the icon and title resource ids of each program menu item, one
 * row per list entry in list order. The base class inflates, binds and forwards taps.
 */
package com.velbevex.mobile.adapters;

import com.velbevex.mobile.models.SettingsMenuItemPrograms;

import java.util.ArrayList;

/**
 * Lists the program settings sections, each with an icon and a title.
 */
public class ProgramSettingListRecyclerAdapter extends SettingsMenuAdapter {
    /**
     * The caller's list itself, not a copy. Positions index into it directly, so the adapter must
     * be notified whenever the list changes.
     */
    private ArrayList<SettingsMenuItemPrograms> mItems;

    public ProgramSettingListRecyclerAdapter(ArrayList<SettingsMenuItemPrograms> items) {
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
