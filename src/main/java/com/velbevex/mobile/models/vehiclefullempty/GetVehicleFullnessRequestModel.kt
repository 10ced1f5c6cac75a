package com.velbevex.mobile.models.vehiclefullempty

import com.google.gson.annotations.SerializedName

/**
 * Asks who drives a vehicle and what it carries.
 */
class GetVehicleFullnessRequestModel {
    @SerializedName("NODEID")
    var nodeId: String? = null
}
