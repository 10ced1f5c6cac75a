package com.velbevex.mobile.models.vehiclefullempty

import com.google.gson.annotations.SerializedName

/**
 * Makes the user the driver of a vehicle.
 */
class SetVehicleDriverRequestModel {
    @SerializedName("NODEID")
    var nodeId: String? = null
}
