/*
 * Holds one vehicle record that Gson fills from JSON and Android passes between components as a
 * Parcelable. Each property is bound to an upper-case JSON key through @SerializedName. The Parcel
 * constructor reads the values back in exactly the order writeToParcel writes them. CREATOR calls
 * that constructor when the framework rebuilds an instance.
 */
package com.velbevex.mobile.models.lists.vehiclelist

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also generates a no-argument constructor. A key
 * absent from the JSON therefore leaves its property at 0, 0.0 or null.
 */
data class VehicleItem(

    @SerializedName("ID")
    val id: Int = 0,

    @SerializedName("ISTASYONKODU")
    val istasyonkodu: String? = null,

    @SerializedName("DURUMU")
    val durumu: String? = null,

    @SerializedName("BRANDID")
    val brandid: Int = 0,

    @SerializedName("FUELTYPE")
    val fueltype: String? = null,

    @SerializedName("DVRTYPE")
    val dvrtype: String? = null,

    @SerializedName("MODELID")
    val modelid: Int = 0,

    @SerializedName("FUELTANKVOLUME")
    val fueltankvolume: Double = 0.0,

    @SerializedName("IMAGENAME")
    val imagename: String? = null,

    @SerializedName("ARACTIPI")
    val aractipi: String? = null,

    @SerializedName("YUK")
    val yuk: String? = null,

    @SerializedName("SASINUMARASI")
    val sasinumarasi: String? = null,

    @SerializedName("SAHIBI")
    val sahibi: String? = null,

    @SerializedName("VEHICLEPHONE")
    val vehiclephone: String? = null,

    @SerializedName("BRAND")
    val brand: String? = null,

    @SerializedName("NOTLAR")
    val notlar: String? = null,

    @SerializedName("FUELTYPEID")
    val fueltypeid: Int = 0,

    @SerializedName("DEFAULTLOCATION")
    val defaultlocation: String? = null,

    @SerializedName("COMMSID")
    val commsid: String? = null,

    @SerializedName("VEHICLEMODEL")
    val vehiclemodel: String? = null,

    @SerializedName("ARACTURU")
    val aracturu: String? = null,

    @SerializedName("DVRSERVERIP")
    val dvrserverip: String? = null,

    @SerializedName("TRAILERSENSORID")
    val trailersensorid: String? = null,

    @SerializedName("PLATE")
    val plate: String? = null,

    @SerializedName("DVRID")
    val dvrid: String? = null,

    @SerializedName("MODELYEAR")
    val modelYear: Int? = null,
) : Parcelable {
    // A Parcel stores values by position, not by name, so these 26 reads must match writeToParcel
    // one for one in order and type. For example, the 8th read is readDouble for fueltankvolume.
    // If a new property is added in only one of the two places, every later value shifts, and
    // Strings and Ints are read from the wrong bytes.
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    // The Int and Double properties use writeInt and writeDouble because they are non-nullable.
    // The nullable Strings go through writeString, which keeps null, and readString returns that
    // null again.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(istasyonkodu)
        parcel.writeString(durumu)
        parcel.writeInt(brandid)
        parcel.writeString(fueltype)
        parcel.writeString(dvrtype)
        parcel.writeInt(modelid)
        parcel.writeDouble(fueltankvolume)
        parcel.writeString(imagename)
        parcel.writeString(aractipi)
        parcel.writeString(yuk)
        parcel.writeString(sasinumarasi)
        parcel.writeString(sahibi)
        parcel.writeString(vehiclephone)
        parcel.writeString(brand)
        parcel.writeString(notlar)
        parcel.writeInt(fueltypeid)
        parcel.writeString(defaultlocation)
        parcel.writeString(commsid)
        parcel.writeString(vehiclemodel)
        parcel.writeString(aracturu)
        parcel.writeString(dvrserverip)
        parcel.writeString(trailersensorid)
        parcel.writeString(plate)
        parcel.writeString(dvrid)
        // modelYear goes through writeValue, which keeps null, and the constructor reads it back
        // with readValue, so a null value stays null after a round trip through a Parcel.
        parcel.writeValue(modelYear)
    }

    // Returns 0 because no file descriptors are written into the Parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR makes Kotlin emit a static CREATOR field on VehicleItem, which
    // is the field Android looks up to unparcel this type.
    companion object CREATOR : Parcelable.Creator<VehicleItem> {
        override fun createFromParcel(parcel: Parcel): VehicleItem {
            return VehicleItem(parcel)
        }

        /**
         * Returns an array whose slots are all null, for the caller to fill as items are read.
         */
        override fun newArray(size: Int): Array<VehicleItem?> {
            return arrayOfNulls(size)
        }
    }
}
