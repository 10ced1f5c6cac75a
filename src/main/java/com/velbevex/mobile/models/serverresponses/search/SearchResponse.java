/*
 * Adds the search result under key r to what ArvResponse maps; getResult returns null when the
 * reply has no r.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the searcher call.
 */
public class SearchResponse extends ArvResponse {
    @SerializedName("r")
    private SearchResult mResult;

    public SearchResult getResult() {
        return mResult;
    }
}
