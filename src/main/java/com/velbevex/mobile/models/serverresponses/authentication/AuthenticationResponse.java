/*
 * Gson fills the result from the "r" key; any error comes from the inherited "e" key.
 */
package com.velbevex.mobile.models.serverresponses.authentication;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the login call.
 */
public class AuthenticationResponse extends ArvResponse {
    @SerializedName("r")
    public AuthenticationResult result;
}
