package com.velbevex.mobile.models.callbacks;

/**
 * Result of the DVR status call: whether it failed, the HTTP status, and whether the device is a
 * DVR camera.
 */
public interface DvrDeviceStatusCallback {
    void call(boolean deviceNotFound, int status, boolean sdCardStatus);
}
