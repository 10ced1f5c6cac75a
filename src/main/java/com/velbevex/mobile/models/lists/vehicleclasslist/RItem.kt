/*
 * Gson-mapped pair of strings under keys v and n, both defaulting to empty.
 */
package com.velbevex.mobile.models.lists.vehicleclasslist

import com.google.gson.annotations.SerializedName

data class RItem(
    @SerializedName("v")
    val v: String = "",
    @SerializedName("n")
    val n: String = ""
)
