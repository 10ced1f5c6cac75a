package com.velbevex.mobile.models.callbacks;

/**
 * Result of a login: the error code is 0 on success, an HTTP status, 2 when the server could not
 * be reached, or a server error code.
 */
public interface LoginCallback {
    void call(boolean hasError, int errorCode);
}
