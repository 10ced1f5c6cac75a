package com.velbevex.mobile.models.vehiclefullempty

import com.google.gson.annotations.SerializedName

/**
 * Starts or changes a load: where it was taken, what and how much (unit codes of LoadUnit).
 */
class LoadVehicleRequestModel {
    @SerializedName("NODEID")
    var nodeId: String? = null
    @SerializedName("LOADLAT")
    var loadLat: Double = 0.0
    @SerializedName("LOADLNG")
    var loadLng: Double = 0.0
    @SerializedName("LOADODOMETER")
    var loadOdometer: Double = 0.0
    @SerializedName("LOADADDRESS")
    var loadAddress: String? = null
    @SerializedName("LOADID")
    var loadId: Int? = null
    @SerializedName("LOADDESCRIPTION")
    var loadDescription: String? = null
    @SerializedName("LOADTYPE")
    var loadType: String? = null
    @SerializedName("LOADAMOUNT")
    var loadAmount: Double? = null
    @SerializedName("LOADUNIT")
    var loadUnit: Int = 0
}
