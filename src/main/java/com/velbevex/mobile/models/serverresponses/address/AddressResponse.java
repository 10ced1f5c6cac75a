/*
 * Gson target for the address/fromPos reply: the result object under "r" holds the address text
 * under "adr".
 */
package com.velbevex.mobile.models.serverresponses.address;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to address/fromPos: the address of a position.
 */
public class AddressResponse extends ArvResponse {
    /**
     * Stays null if the reply has no "r" key, so callers check it as well as getError.
     */
    @SerializedName("r")
    private AddressResult mResult;

    public AddressResult getResult() {
        return mResult;
    }

    public static class AddressResult {
        @SerializedName("adr")
        private String mAddress;

        public String getAddress() {
            return mAddress;
        }
    }
}
