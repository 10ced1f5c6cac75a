package com.velbevex.mobile.models;

import com.velbevex.mobile.models.serverresponses.setting.labels.Label;

import java.util.ArrayList;

/**
 * One row of the label settings group list: an icon, a title string resource and the items the row opens.
 * The list is kept by reference, so items added to it later show when the row is opened.
 */
public class SettingsMenuItemLabels {

    private int mImageResource;
    private int mTextResource;
    private ArrayList<Label> mSelectionItems;

    public SettingsMenuItemLabels(int imageResource, int textResource, ArrayList<Label> selectionItems) {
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

    public ArrayList<Label> getSelectionItems() {
        return mSelectionItems;
    }
}
