/*
 * Maps one vehicle or plate record to and from JSON through Gson's SerializedName annotations,
 * where each property carries its own uppercase key. Every property is a mutable constructor
 * parameter with a default, so an instance can be built empty and filled field by field. The class
 * body only replaces the data-class toString with a hand-written one.
 */
package com.velbevex.mobile.models.plate.request

import com.google.gson.annotations.SerializedName

/**
 * Gson reads and writes each property under its annotation's key, not under its Kotlin name. So
 * vehicleClassId travels as "ASSETTYPEID", vehicleClass as "CLASS" and chassisNo as "CHASIS".
 * Renaming a property leaves the JSON unchanged, but editing an annotation changes the key. Most
 * numeric fields are non-null Int with 0 as the default. The two exceptions are m5, which is
 * nullable but still defaults to 0, and modelYear, which defaults to null, so code that reads
 * these two must handle null. Because of the defaults, DefinePlateRequestModel() with no arguments
 * is valid.
 */
data class DefinePlateRequestModel(
    @SerializedName("M1")
    var m1: Int = 0,
    @SerializedName("ENGINEVOLUME")
    var enginevolume: String? = null,
    @SerializedName("M2")
    var m2: Int = 0,
    @SerializedName("TRAILERID")
    var trailerid: String? = null,
    @SerializedName("M3")
    var m3: Int = 0,
    @SerializedName("DRIVER")
    var driver: String? = null,
    @SerializedName("M4")
    var m4: Int = 0,
    @SerializedName("M5")
    var m5: Int? = 0,
    @SerializedName("FUELTANKVOLUME")
    var fuelTankVolume: String? = null,
    @SerializedName("M6")
    var m6: Int = 0,
    @SerializedName("MODELID")
    var modelId: Int = 0,
    @SerializedName("M7")
    var m7: Int = 0,
    @SerializedName("CLASS")
    var vehicleClass: String? = null,
    @SerializedName("M8")
    var m8: Int = 0,
    @SerializedName("M9")
    var m9: Int = 0,
    @SerializedName("OWNER")
    var owner: String? = null,
    @SerializedName("STATUS")
    var status: String? = null,
    @SerializedName("IMAGE")
    var image: String? = null,
    @SerializedName("USERGROUPID")
    var usergroupId: Int = 0,
    @SerializedName("NODEACTIVE")
    var nodeActive: String? = null,
    @SerializedName("USERNAME")
    var username: String? = null,
    @SerializedName("TYPE")
    var type: String? = null,
    @SerializedName("TANKTYPE")
    var tankType: String? = null,
    @SerializedName("VEHICLE")
    var vehicle: String? = null,
    @SerializedName("NODE")
    var node: String? = null,
    @SerializedName("VOLUME")
    var volume: Int = 0,
    @SerializedName("DVRTYPE")
    var dvrType: String? = null,
    @SerializedName("CHASIS")
    var chassisNo: String? = null,
    @SerializedName("M10")
    var m10: Int = 0,
    @SerializedName("BRAND")
    var brand: String? = null,
    @SerializedName("USERGROUP")
    var userGroup: String? = null,
    @SerializedName("SENSORID")
    var sensorId: String? = null,
    @SerializedName("COMNO")
    var comNo: String? = null,
    @SerializedName("CUSTOMTANKTYPE")
    var customTankType: String? = null,
    @SerializedName("FUELSENSORLENGTH")
    var fuelSensorLength: Int = 0,
    @SerializedName("BRANDID")
    var brandId: Int = 0,
    @SerializedName("ACTIVE")
    var active: Int = 0,
    @SerializedName("LOAD")
    var load: String? = null,
    @SerializedName("NOTES")
    var notes: String? = null,
    @SerializedName("NODEGROUP")
    var nodegroup: String? = null,
    @SerializedName("LICENSEPLATE")
    var licensePlate: String? = null,
    @SerializedName("GSM")
    var gsm: String? = null,
    @SerializedName("FUELTANKDEPTH")
    var fuelTankDepth: Int = 0,
    @SerializedName("FUELTYPEID")
    var fuelTypeId: Int = 0,
    @SerializedName("STATIONCODE")
    var stationCode: String? = null,
    @SerializedName("DVRSERVER")
    var dvrServer: String? = null,
    @SerializedName("MODEL")
    var model: String? = null,
    @SerializedName("VEHICLEID")
    var vehicleId: Int = 0,
    @SerializedName("DVRID")
    var dvrId: String? = null,
    @SerializedName("CREW")
    var crew: String? = null,
    @SerializedName("CURRENTVEHICLE")
    var currentVehicle: String? = null,
    @SerializedName("MODELYEAR")
    var modelYear: Int? = null,
    @SerializedName("ASSETTYPEID")
    var vehicleClassId: Int = 0
) {
    // Replaces the generated toString, so equals, hashCode and copy still cover every property
    // while this text does not. The text omits fuelTypeId and vehicleClassId. It prints modelYear
    // before vehicleId, which is not declaration order. A property added to the constructor
    // appears here only if a template entry is added by hand.
    override fun toString(): String {
        // Each concatenated piece begins with ", " so the pieces join into one comma-separated
        // list. Quoted templates print a null String as the word null inside quotes. For example,
        // trailerid = null gives trailerid='null', which cannot be told apart from the text
        // "null". usergroupId and modelYear are numbers but are also shown in quotes.
        return "DefinePlateRequestModel(m1=$m1, enginevolume=$enginevolume, m2=$m2, trailerid='$trailerid'" +
            ", m3=$m3, driver='$driver', m4=$m4, m5=$m5, fuelTankVolume=$fuelTankVolume, m6=$m6" +
            ", modelId=$modelId, m7=$m7, vehicleClass='$vehicleClass', m8=$m8, m9=$m9, owner='$owner'" +
            ", status='$status', image='$image', usergroupId='$usergroupId', nodeActive='$nodeActive'" +
            ", username='$username', type='$type', tankType='$tankType', vehicle='$vehicle', node='$node'" +
            ", volume=$volume, dvrType='$dvrType', chassisNo='$chassisNo', m10=$m10, brand='$brand'" +
            ", userGroup='$userGroup', sensorId='$sensorId', comNo='$comNo', customTankType='$customTankType'" +
            ", fuelSensorLength=$fuelSensorLength, brandId=$brandId, active=$active, load='$load'" +
            ", notes='$notes', nodegroup='$nodegroup', licensePlate='$licensePlate', gsm='$gsm'" +
            ", fuelTankDepth=$fuelTankDepth, stationCode='$stationCode', dvrServer='$dvrServer'" +
            ", model='$model', modelYear='$modelYear', vehicleId=$vehicleId, dvrId='$dvrId', crew='$crew'" +
            ", currentVehicle='$currentVehicle')"
    }
}
