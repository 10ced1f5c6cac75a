/*
 * A single brand nested in the list response, keyed and defaulted like BrandItem.
 */
package com.velbevex.mobile.models.lists.brandlist

import com.google.gson.annotations.SerializedName

data class Record(
    @SerializedName("ID")
    val id: Int = 0,
    @SerializedName("DATECREATED")
    val datecreated: String = "",
    @SerializedName("NAME")
    val name: String = ""
)
