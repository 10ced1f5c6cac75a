/*
 * Pairs an integer v with a string n under the same short JSON keys.
 */
package com.velbevex.mobile.models.lists.modellist

import com.google.gson.annotations.SerializedName

data class RItem(
    @SerializedName("v")
    val v: Int=0,
    @SerializedName("n")
    val n: String=""
)
