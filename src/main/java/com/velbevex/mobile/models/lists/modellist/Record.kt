/*
 * Gson-mapped model row with brandid, id, creation date and name; VehicleModelResponseModel
 * carries one as its record.
 */
package com.velbevex.mobile.models.lists.modellist

import com.google.gson.annotations.SerializedName

data class Record(
    @SerializedName("BRANDID")
    val brandid: Int=0,
    @SerializedName("ID")
    val id: Int=0,
    @SerializedName("DATECREATED")
    val datecreated: String="",
    @SerializedName("NAME")
    val name: String=""
)
