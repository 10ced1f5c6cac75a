/*
 * Holds a vehicle list reply mapped by Gson: a reference, the vehicle items, a record and a count,
 * extending ArvResponse.
 */
package com.velbevex.mobile.models.lists.vehiclelist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class VehicleListResponseModel (
    @SerializedName("Reference")
    val reference: Int = 0,

    @SerializedName("Data")
    val data: List<VehicleItem>?,

    @SerializedName("Record")
    val record: Record,

    @SerializedName("Count")
    val count: Int = 0

    ) : ArvResponse()
