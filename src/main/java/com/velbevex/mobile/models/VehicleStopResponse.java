package com.velbevex.mobile.models;

import com.velbevex.mobile.models.serverresponses.ArvResponse;

/**
 * Reply to a block or unblock command.
 */
public class VehicleStopResponse extends ArvResponse {

    public boolean isSuccessful() {
        return getError() == null;
    }
}
