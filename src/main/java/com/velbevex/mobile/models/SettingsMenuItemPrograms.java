package com.velbevex.mobile.models;

import android.view.View;
import android.widget.RelativeLayout;

/**
 * One row of the program settings list: an icon, a title string resource and the section panel
 * the row opens.
 */
public class SettingsMenuItemPrograms {

    private int mImageResource;
    private int mTextResource;
    private RelativeLayout mSelectionView;

    public SettingsMenuItemPrograms(int imageResource, int textResource, RelativeLayout selectionView) {
        mImageResource = imageResource;
        mTextResource = textResource;
        mSelectionView = selectionView;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public int getTextResource() {
        return mTextResource;
    }

    public View getSelectionView() {
        return mSelectionView;
    }
}
