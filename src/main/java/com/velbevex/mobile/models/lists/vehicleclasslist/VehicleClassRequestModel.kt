/*
 * Gson-mapped request body whose JSON keys are single letters, holding string and boolean fields
 * plus a nullable list of RItem entries.
 */
package com.velbevex.mobile.models.lists.vehicleclasslist

import com.google.gson.annotations.SerializedName

data class VehicleClassRequestModel(
    @SerializedName("p")
    val p: String = "",
    @SerializedName("q")
    val q: String = "",
    @SerializedName("r")
    val r: List<RItem?>?,
    @SerializedName("c")
    val c: Boolean = false,
    @SerializedName("f")
    val f: String = "",
    @SerializedName("l")
    val l: Boolean = false,
    @SerializedName("o")
    val o: String = ""
)
