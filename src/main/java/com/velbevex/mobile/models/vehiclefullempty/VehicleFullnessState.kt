/*
 * Gson maps the fullness record into three driver fields followed by the load fields. All of them
 * are nullable, so any key missing from the record stays null rather than 0.
 */
package com.velbevex.mobile.models.vehiclefullempty

import com.google.gson.annotations.SerializedName

/**
 * Who drives a vehicle and its current load, if any.
 */
class VehicleFullnessState {
    @SerializedName("DRIVERUSERNAME")
    var vehicleDriverUsername: String? = null
    @SerializedName("DRIVERFULLNAME")
    var vehicleDriverFullName: String? = null
    @SerializedName("DRIVERPHONE")
    var vehicleDriverPhone: String? = null
    @SerializedName("LOADID")
    var loadId: Int? = null
    @SerializedName("LOADTYPE")
    var loadType: String? = null
    @SerializedName("LOADAMOUNT")
    var loadAmount: Double? = null
    /**
     * Named loadUnitCode here, but it is the same LOADUNIT code that LoadVehicleRequestModel sends
     * as loadUnit.
     */
    @SerializedName("LOADUNIT")
    var loadUnitCode: Int? = null
    @SerializedName("LOADDESCRIPTION")
    var loadDescription: String? = null
}
