package com.velbevex.mobile.models.callbacks;

/**
 * Tells whether a request failed.
 */
public interface Callback {
    void call(boolean hasError);
}
