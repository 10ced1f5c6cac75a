/*
 * Sends one field, LOADID, which is nullable and may be left unset.
 */
package com.velbevex.mobile.models.vehiclefullempty

import com.google.gson.annotations.SerializedName

/**
 * Ends a load.
 */
class UnLoadVehicleRequestModel {
    @SerializedName("LOADID")
    var loadId: Int? = null
}
