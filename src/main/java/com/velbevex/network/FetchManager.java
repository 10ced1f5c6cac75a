package com.velbevex.network;

import java.util.Map;

/**
 * A chunked fetch: the request code it sends and the responders for each response code.
 */
public abstract class FetchManager {
    protected int mProcessCount;

    abstract Map<Integer, IFetch> getResponders();

    abstract int getRequest();
}
