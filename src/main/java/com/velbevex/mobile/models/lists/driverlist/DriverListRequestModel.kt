/*
 * Request body serialized under one-letter JSON keys. r is a nullable list of RItem, q and f
 * default to empty strings, and c and l default to false.
 */
package com.velbevex.mobile.models.lists.driverlist

import com.google.gson.annotations.SerializedName

data class DriverListRequestModel(
    @field:SerializedName("p")
    val p: String? = null,

    @field:SerializedName("q")
    val q: String = "",

    @field:SerializedName("r")
    val r: List<RItem?>?,

    @field:SerializedName("c")
    val c: Boolean = false,

    @field:SerializedName("f")
    val f: String = "",

    @field:SerializedName("l")
    val l: Boolean = false,

    @field:SerializedName("o")
    val o: String? = null,

    )
