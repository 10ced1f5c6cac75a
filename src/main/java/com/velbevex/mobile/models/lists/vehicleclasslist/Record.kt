/*
 * Gson-mapped record holding a name and two integer ids, with zero or empty defaults.
 */
package com.velbevex.mobile.models.lists.vehicleclasslist

import com.google.gson.annotations.SerializedName

data class Record(
    @SerializedName("DEFAULTPROFILEID")
    val defaultprofileid: Int = 0,
    @SerializedName("VEHICLEASSETTYPEID")
    val vehicleassettypeid: Int = 0,
    @SerializedName("NAME")
    val name: String = ""
)
