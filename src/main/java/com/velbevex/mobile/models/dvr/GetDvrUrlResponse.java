/*
 * Gson target for a response carrying a single URL, left empty when the key is absent.
 */
package com.velbevex.mobile.models.dvr;

import com.google.gson.annotations.SerializedName;

public class GetDvrUrlResponse {

    @SerializedName("URL")
    public String url = "";
}
