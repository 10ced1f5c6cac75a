/*
 * Gson-mapped item holding a name and two integer ids, with zero or empty defaults.
 */
package com.velbevex.mobile.models.lists.vehicleclasslist

import com.google.gson.annotations.SerializedName

data class VehicleClassItem(
    @SerializedName("DEFAULTPROFILEID")
    val defaultprofileid: Int = 0,
    @SerializedName("VEHICLEASSETTYPEID")
    val vehicleassettypeid: Int = 0,
    @SerializedName("NAME")
    val name: String = ""
) {
    /**
     * Only the name is returned, so anything that displays items through toString shows just the
     * name.
     */
    override fun toString() = name
}
