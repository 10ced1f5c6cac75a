/*
 * ArvResponse subclass filled from keys Reference, Data, Record and Count. Data may be null, and
 * Reference and Count default to 0.
 */
package com.velbevex.mobile.models.lists.driverlist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class DriverListResponseModel(
    @field:SerializedName("Reference")
    val reference: Int = 0,

    @field:SerializedName("Data")
    val data: List<DriverItem>?,

    @field:SerializedName("Record")
    val record: Record,

    @field:SerializedName("Count")
    val count: Int = 0,

    ) : ArvResponse()
