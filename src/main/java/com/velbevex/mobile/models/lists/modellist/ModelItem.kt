/*
 * Gson-mapped model entry, linked to a brand by brandid.
 */
package com.velbevex.mobile.models.lists.modellist

import com.google.gson.annotations.SerializedName

data class ModelItem(
    @SerializedName("BRANDID")
    val brandid: Int=0,
    @SerializedName("ID")
    val id: Int=0,
    @SerializedName("DATECREATED")
    val datecreated: String="",
    @SerializedName("NAME")
    val name: String=""
){
    /**
     * The text form is the name alone, so it is empty when NAME was missing.
     */
    override fun toString(): String {
        return name
    }
}
