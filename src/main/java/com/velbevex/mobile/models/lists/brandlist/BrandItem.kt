/*
 * Maps one brand JSON object, with uppercase keys, onto Kotlin fields with empty defaults.
 */
package com.velbevex.mobile.models.lists.brandlist

import com.google.gson.annotations.SerializedName

data class BrandItem(
    @SerializedName("ID")
    val id: Int = 0,
    @SerializedName("DATECREATED")
    val datecreated: String = "",
    @SerializedName("NAME")
    val name: String = ""
) {
    /**
     * Yields only the name, so text shown via toString is the brand name.
     */
    override fun toString(): String {
        return name
    }
}
