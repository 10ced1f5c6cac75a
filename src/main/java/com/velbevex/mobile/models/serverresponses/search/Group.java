/*
 * Gson maps a device group found by a search, with its id under i and its text under n.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.google.gson.annotations.SerializedName;

/**
 * A device group found by a search.
 */
public class Group {
    /**
     * A boxed Long, so a missing id stays null.
     */
    @SerializedName("i")
    private Long mId;
    @SerializedName("n")
    private String mText;

    public Long getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }
}
