package com.velbevex.mobile.models;

import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

/**
 * One cell of the menu grid or a row of the menu list. Items are compared by identity, so the
 * MenuManager recognizes the help and logout items by the instances it keeps.
 */
public class MenuItem {

    private String mTitle;
    private int mImageResource;
    private int mSelectedImageResource;
    private FrontFragmentBase mFragment;
    private UserRights mUserRights;
    private boolean mIsSelected;
    private boolean mIsActive;

    /**
     * The fragment may be null for items that open no page (help, logout). A non-null fragment
     * gets parent as its parent, which the MenuManager reads to swap sibling pages.
     */
    public MenuItem(String title, int imageResource, int selectedImageResource, FrontFragmentBase fragment, FrontFragmentBase parent, UserRights userRights) {
        mTitle = title;
        mImageResource = imageResource;
        mSelectedImageResource = selectedImageResource;
        mFragment = fragment;
        mUserRights = userRights;

        if (mFragment != null)
            mFragment.setParent(parent);
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The selected icon is shown while the item's page is open or while the item is marked
     * active (a groups filter is applied).
     */
    public int getImageResourceId() {
        return mIsSelected || mIsActive ? mSelectedImageResource : mImageResource;
    }

    /**
     * The badge count of the item's page; 0 for items without a page.
     */
    public int getWarningCount() {
        return mFragment == null ? 0 : mFragment.getWarningCount();
    }

    public FrontFragmentBase getFragment() {
        return mFragment;
    }

    public UserRights getUserRights() {
        return mUserRights;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }
}
