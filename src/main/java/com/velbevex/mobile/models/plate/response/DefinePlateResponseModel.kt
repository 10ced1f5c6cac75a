/*
 * Holds a plate definition reply with one Record, extending ArvResponse for Gson.
 */
package com.velbevex.mobile.models.plate.response

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class DefinePlateResponseModel(
    @SerializedName("Record")
    val record: Record
) : ArvResponse()
