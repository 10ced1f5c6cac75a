/*
 * Holds the fields of a vehicle list request, each mapped by Gson to a one-letter JSON key, with
 * defaults for fields the caller omits.
 */
package com.velbevex.mobile.models.lists.vehiclelist

import com.google.gson.annotations.SerializedName

data class VehicleListRequestModel(
    @SerializedName("p")
    val p: String? = null,

    @SerializedName("q")
    val q: String = "",

    @SerializedName("r")
    val r: List<RItem>?,

    @SerializedName("c")
    val c: Boolean = false,

    @SerializedName("f")
    val f: String = "",

    @SerializedName("l")
    val l: Boolean = false,

    @SerializedName("o")
    val o: String? = null,
)
