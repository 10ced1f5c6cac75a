/*
 * Response that extends ArvResponse and holds reference and count numbers, a nullable ModelItem
 * list in data, and one Record.
 */
package com.velbevex.mobile.models.lists.modellist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class VehicleModelResponseModel(
    @SerializedName("Reference")
    val reference: Int=0,
    @SerializedName("Data")
    val data: List<ModelItem>?,
    @SerializedName("Record")
    val record: Record,
    @SerializedName("Count")
    val count: Int=0
): ArvResponse()
