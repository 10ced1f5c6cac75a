/*
 * Request body that Gson maps under single-letter keys, with RItem entries nested in r.
 */
package com.velbevex.mobile.models.lists.modellist

import com.google.gson.annotations.SerializedName

data class VehicleModelRequestModel(
    @SerializedName("p")
    val p: String="",
    @SerializedName("q")
    val q: String="",
    @SerializedName("r")
    val r: List<RItem>?,
    @SerializedName("s")
    val s: Int=0,
    @SerializedName("c")
    val c: Boolean=false,
    @SerializedName("t")
    val t: Int=0,
    @SerializedName("l")
    val l: Boolean=false
)
