package com.velbevex.network;

/**
 * Handles one response of a chunked fetch.
 */
public interface IFetch {
    void onFetch(SingleResult result);
}
