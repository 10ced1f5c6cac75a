package com.velbevex.mobile.models.serverresponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Base of every v1 REST reply. Error stays null when the call succeeded.
 */
public class ArvResponse {
    @Expose
    @SerializedName("e")
    public ResponseError error;

    public ResponseError getError() {
        return error;
    }
}
