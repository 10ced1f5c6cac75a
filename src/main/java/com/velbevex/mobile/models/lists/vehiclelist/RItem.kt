/*
 * Holds a Gson-mapped string pair read from JSON keys "v" and "n".
 */
package com.velbevex.mobile.models.lists.vehiclelist

import com.google.gson.annotations.SerializedName

data class RItem(
    @SerializedName("v")
    val v: String = "",
    @SerializedName("n")
    val n: String = ""
)
