/*
 * Gson-bound envelope fields shared by subclasses such as DBIOResult: error object, status code,
 * error flag and session id.
 */
package com.velbevex.mobile.models.web4models.data;

import com.google.gson.annotations.SerializedName;

public class ArvResponse {
    @SerializedName("Error")
    public DBError Error = null;

    @SerializedName("Status")
    public int Status = 0;

    @SerializedName("HasError")
    public boolean HasError = false;

    @SerializedName("SessionId")
    public String SessionId = null;
}
