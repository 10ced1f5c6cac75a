/*
 * Describes one JSON record as a flat Kotlin data class that Gson fills by matching the upper-case
 * key in each SerializedName annotation, so the property names can differ from the keys, such as
 * CLASS read into vehicleClass, CHASIS into chassis and ASSETTYPEID into vehicleClassId. No logic
 * runs here: the class only carries parsed values to whatever code reads them.
 */
package com.velbevex.mobile.models.plate.response

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * can build the object through it, and a key absent from the JSON then keeps its default: 0 or
 * 0.0f for numbers, an empty string for non-nullable text, and null for nullable fields. modelYear
 * and vehicleClassId are the only var properties, so they alone can be reassigned after parsing;
 * every other value is fixed once built, and a change means calling copy with the new value. Being
 * a data class, equals and hashCode compare all of the properties, so two records are equal only
 * when every field matches.
 */
data class Record(
    @SerializedName("M1")
    val m1: Float = 0.0f,
    @SerializedName("TRAILERID")
    val trailerid: String? = null,
    @SerializedName("ENGINEVOLUME")
    val enginevolume: Float = 0.0f,
    @SerializedName("M2")
    val m2: Float = 0.0f,
    @SerializedName("M3")
    val m3: Float = 0.0f,
    @SerializedName("DRIVER")
    val driver: String? = null,
    @SerializedName("M4")
    val m4: Float = 0.0f,
    @SerializedName("M5")
    val m5: Int = 0,
    @SerializedName("MODELID")
    val modelid: Int = 0,
    @SerializedName("FUELTANKVOLUME")
    val fueltankvolume: Float = 0.0f,
    @SerializedName("M6")
    val m6: Float = 0.0f,
    @SerializedName("M7")
    val m7: Float = 0.0f,
    @SerializedName("CLASS")
    val vehicleClass: String = "",
    @SerializedName("M8")
    val m8: Float = 0.0f,
    @SerializedName("M9")
    val m9: Float = 0.0f,
    @SerializedName("STATUS")
    val status: String? = null,
    @SerializedName("OWNER")
    val owner: String = "",
    @SerializedName("IMAGE")
    val image: String? = null,
    @SerializedName("USERGROUPID")
    val userGroupId: String? = null,
    @SerializedName("NODEACTIVE")
    val nodeActive: String? = null,
    @SerializedName("USERNAME")
    val username: String? = null,
    @SerializedName("TYPE")
    val type: String = "",
    @SerializedName("TANKTYPE")
    val tankType: String? = null,
    @SerializedName("VEHICLE")
    val vehicle: String? = null,
    @SerializedName("NODE")
    val node: String? = null,
    @SerializedName("VOLUME")
    val volume: Float = 0.0f,
    @SerializedName("DVRTYPE")
    val dvrType: String? = null,
    @SerializedName("CHASIS")
    val chassis: String = "",
    @SerializedName("M10")
    val m10: Int = 0,
    @SerializedName("BRAND")
    val brand: String? = null,
    @SerializedName("USERGROUP")
    val userGroup: String? = null,
    @SerializedName("FUELTYPEID")
    val fuelTypeId: Int = 0,
    @SerializedName("SENSORID")
    val sensorId: String? = null,
    @SerializedName("COMNO")
    val comNo: String? = null,
    @SerializedName("CUSTOMTANKTYPE")
    val customTankType: String? = null,
    @SerializedName("FUELSENSORLENGTH")
    val fuelSensorLength: Int = 0,
    @SerializedName("BRANDID")
    val brandId: Int = 0,
    @SerializedName("ACTIVE")
    val active: Int = 0,
    @SerializedName("LOAD")
    val load: String = "",
    @SerializedName("NOTES")
    val notes: String = "",
    @SerializedName("NODEGROUP")
    val nodeGroup: String? = null,
    @SerializedName("LICENSEPLATE")
    val licensePlate: String = "",
    @SerializedName("GSM")
    val gsm: String = "",
    @SerializedName("FUELTANKDEPTH")
    val fuelTankDepth: Int = 0,
    @SerializedName("STATIONCODE")
    val stationCode: String? = null,
    @SerializedName("DVRSERVER")
    val dvrServer: String? = null,
    @SerializedName("MODEL")
    val model: String? = null,
    @SerializedName("MODELYEAR")
    var modelYear: Int? = null,
    @SerializedName("VEHICLEID")
    val vehicleId: Int = 0,
    @SerializedName("DVRID")
    val dvrId: String? = null,
    @SerializedName("CREW")
    val crew: String? = null,
    @SerializedName("CURRENTVEHICLE")
    val currentVehicle: String = "",
    @SerializedName("ASSETTYPEID")
    var vehicleClassId: Int = 0
)
