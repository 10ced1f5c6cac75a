package com.velbevex.mobile.models.serverresponses;

import com.google.gson.annotations.SerializedName;

/**
 * Error of a v1 REST reply; the code is one of those Utils.getErrorStringResource maps.
 */
public class ResponseError {
    @SerializedName("c")
    public int code;
    @SerializedName("m")
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
