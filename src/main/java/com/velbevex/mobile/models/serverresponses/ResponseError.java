package com.velbevex.mobile.models.serverresponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Error of a v1 REST reply; the code is one of those Utils.getErrorStringResource maps.
 */
public class ResponseError {
    @Expose
    @SerializedName("c")
    public int code;
    @Expose
    @SerializedName("m")
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
