package com.velbevex.mobile.repositories;

/**
 * Result of a WebRequestManager request: the response body, or on failure the error body or
 * message.
 */
public interface WebRequestManagerCallback {
    void call(boolean hasError, String response);
}
