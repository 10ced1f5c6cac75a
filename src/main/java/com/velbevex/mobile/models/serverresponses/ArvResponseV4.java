/*
 * Gson target for a server reply's count, status, error details, error flag and reference.
 */
package com.velbevex.mobile.models.serverresponses;

import com.velbevex.mobile.models.web4models.data.DBError;
import com.google.gson.annotations.SerializedName;

public class ArvResponseV4 {

    @SerializedName("Count")
    public int count;

    @SerializedName("Status")
    public int status;

    /**
     * Stays null unless the reply includes an Error object.
     */
    @SerializedName("Error")
    public DBError Error = null;

    @SerializedName("HasError")
    public boolean hasError;

    @SerializedName("Reference")
    public int ref;
}
