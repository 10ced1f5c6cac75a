package com.velbevex.mobile.models.vehiclefullempty

import com.velbevex.mobile.models.serverresponses.ArvResponseV4
import com.google.gson.annotations.SerializedName

/**
 * Reply to a load: the id of the load.
 */
class LoadVehicleResponse : ArvResponseV4() {
    @SerializedName("Record")
    var responseRecord: ResponseRecord? = null

    class ResponseRecord {
        @SerializedName("LOADID")
        var loadId: Int? = null
    }
}
