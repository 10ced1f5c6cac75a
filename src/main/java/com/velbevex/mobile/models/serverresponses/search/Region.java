/*
 * Gson maps a region found by a search, with its id under i and its name under n.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.google.gson.annotations.SerializedName;

/**
 * A region found by a search.
 */
public class Region {
    /**
     * A boxed Long, so a missing id stays null.
     */
    @SerializedName("i")
    private Long mId;
    @SerializedName("n")
    private String mName;

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
