package com.velbevex.mobile.models.vehiclefullempty

import com.velbevex.mobile.models.serverresponses.ArvResponseV4
import com.google.gson.annotations.SerializedName

/**
 * Reply to the fullness call; no record means no one uses the vehicle.
 */
class VehicleFullnessStateResponse : ArvResponseV4() {
    @SerializedName("Record")
    var vehicleFullnessState: VehicleFullnessState? = null
}
