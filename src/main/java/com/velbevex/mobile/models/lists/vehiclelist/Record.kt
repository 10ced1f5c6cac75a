/*
 * Represents one vehicle entry that Gson builds from JSON. Each property is bound to an upper-case
 * JSON key through @SerializedName, and the JSON holds text fields and integer IDs.
 */
package com.velbevex.mobile.models.lists.vehiclelist

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor that Gson can use.
 * A key missing from the JSON then leaves its string property null and its Int property 0, so a 0
 * ID cannot be told apart from an absent one. Property names can be renamed, but the annotation
 * strings must match the JSON keys, as with chassisNo reading SASINUMARASI.
 */
data class Record(
    @SerializedName("ISTASYONKODU")
    val istasyonkodu: String?=null,
    @SerializedName("DURUMU")
    val durumu: String?=null,
    @SerializedName("BRANDID")
    val brandid: Int = 0,
    @SerializedName("FUELTYPE")
    val fueltype: String?=null,
    @SerializedName("DVRTYPE")
    val dvrtype: String?=null,
    @SerializedName("MODELID")
    val modelid: Int = 0,
    @SerializedName("FUELTANKVOLUME")
    val fueltankvolume: Int = 0,
    @SerializedName("IMAGENAME")
    val imagename: String?=null,
    @SerializedName("ARACTIPI")
    val aractipi: String?=null,
    @SerializedName("YUK")
    val yuk: String?=null,
    @SerializedName("SASINUMARASI")
    val chassisNo: String?=null,
    @SerializedName("SAHIBI")
    val sahibi: String?=null,
    @SerializedName("VEHICLEPHONE")
    val vehiclephone: String?=null,
    @SerializedName("BRAND")
    val brand: String?=null,
    @SerializedName("NOTLAR")
    val notlar: String?=null,
    @SerializedName("FUELTYPEID")
    val fueltypeid: Int = 0,
    @SerializedName("DEFAULTLOCATION")
    val defaultlocation: String?=null,
    @SerializedName("COMMSID")
    val commsid: String?=null,
    @SerializedName("VEHICLEMODEL")
    val vehiclemodel: String?=null,
    @SerializedName("ARACTURU")
    val aracturu: String?=null,
    @SerializedName("DVRSERVERIP")
    val dvrserverip: String?=null,
    @SerializedName("TRAILERSENSORID")
    val trailersensorid: String?=null,
    @SerializedName("PLATE")
    val plate: String?=null,
    @SerializedName("DVRID")
    val dvrid: String?=null
)
