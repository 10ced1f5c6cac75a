/*
 * Request body carrying the username, written by Gson under the key username.
 */
package com.velbevex.mobile.models

import com.google.gson.annotations.SerializedName

data class CRMSurveyRequestModel (
    @SerializedName("username")
    var username: String = ""
)
