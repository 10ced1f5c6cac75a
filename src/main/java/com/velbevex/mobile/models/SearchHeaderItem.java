package com.velbevex.mobile.models;

/**
 * Header of one section of the map search results: an icon and a title string resource. Used as
 * a map key by identity.
 */
public class SearchHeaderItem {

    private int mHeaderIconResource;
    private int mHeaderStringResource;

    public SearchHeaderItem(int headerIconResource, int headerStringResource) {
        mHeaderIconResource = headerIconResource;
        mHeaderStringResource = headerStringResource;
    }

    public int getHeaderIconResource() {
        return mHeaderIconResource;
    }

    public int getHeaderStringResource() {
        return mHeaderStringResource;
    }
}
