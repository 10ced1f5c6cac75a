/*
 * Maps one fuel-type row from JSON, with Gson reading each upper-case key into its Kotlin field.
 */
package com.velbevex.mobile.models.lists.fueltypelist

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor and a missing
 * key keeps its default.
 */
data class Record(
    @SerializedName("FLEETFUELTYPEGUID")
    val fleetfueltypeguid: String="",
    @SerializedName("ID")
    val id: Int=0,
    @SerializedName("DATECREATED")
    val datecreated: String="",
    @SerializedName("NAME")
    val name: String=""
)
