package com.velbevex.network;

import com.google.gson.JsonElement;

/**
 * One response of a chunked fetch: its data and, in the start response, the number of chunks.
 */
public class SingleResult {
    public JsonElement data;
    public int processCount;
}
