/*
 * Gson-mapped ArvResponse carrying a nullable list of VehicleClassItem entries, one Record, a
 * reference and a count.
 */
package com.velbevex.mobile.models.lists.vehicleclasslist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class VehicleClassResponseModel(
    @SerializedName("Reference")
    val reference: Int = 0,
    @SerializedName("Data")
    val data: List<VehicleClassItem?>?,
    @SerializedName("Record")
    val record: Record,
    @SerializedName("Count")
    val count: Int = 0
) : ArvResponse()
