/*
 * Driver record read by Gson, with each property bound to an upper-case JSON key, and made
 * Parcelable so it can be passed in a Parcel. The secondary constructor rebuilds an item by
 * reading one Int and then fifteen strings in the same order that writeToParcel writes them.
 * CREATOR hands each Parcel to that constructor.
 */
package com.velbevex.mobile.models.lists.driverlist

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DriverItem(
    @field:SerializedName("ID")
    val id: Int? = null,

    @field:SerializedName("CARDID")
    val cardid: String? = null,

    @field:SerializedName("DRIVER")
    val driver: String? = null,

    @field:SerializedName("PHONE")
    val phone: String? = null,

    @field:SerializedName("DRIVERPASSWORD")
    val driverpassword: String? = null,

    @field:SerializedName("ADRES")
    val adres: String? = null,

    @field:SerializedName("IMAGENAME")
    val imagename: String? = null,

    @field:SerializedName("GSM2")
    val gsm2: String? = null,

    @field:SerializedName("NOTLAR")
    val notlar: String? = null,

    @field:SerializedName("GSM1")
    val gsm1: String? = null,

    @field:SerializedName("GSM3")
    val gsm3: String? = null,

    @field:SerializedName("COMMSID")
    val commsid: String? = null,

    @field:SerializedName("IDENTITYNUMBER")
    val identitynumber: String? = null,

    @field:SerializedName("IBTNID")
    val ibtnid: String? = null,

    @field:SerializedName("SICILNO")
    val sicilno: String? = null,

    @field:SerializedName("EMAIL")
    val email: String? = null,

    ) : Parcelable {
    /**
     * Arguments are read by position, in primary-constructor order. If a property is added,
     * removed or reordered, change this list and writeToParcel together, or every later field
     * shifts by one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id is written as 0, so it does not survive a round trip as null: DriverItem(id =
        // null), parcelled and read back, has id == 0.
        parcel.writeInt(id ?: 0)
        // A null string is written as null and read back as null.
        parcel.writeString(cardid)
        parcel.writeString(driver)
        parcel.writeString(phone)
        parcel.writeString(driverpassword)
        parcel.writeString(adres)
        parcel.writeString(imagename)
        parcel.writeString(gsm2)
        parcel.writeString(notlar)
        parcel.writeString(gsm1)
        parcel.writeString(gsm3)
        parcel.writeString(commsid)
        parcel.writeString(identitynumber)
        parcel.writeString(ibtnid)
        parcel.writeString(sicilno)
        parcel.writeString(email)
    }

    /**
     * 0 means no special contents, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the framework finds it by that name when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<DriverItem> {
        override fun createFromParcel(parcel: Parcel): DriverItem {
            return DriverItem(parcel)
        }

        /**
         * Returns an array of the given size filled with nulls.
         */
        override fun newArray(size: Int): Array<DriverItem?> {
            return arrayOfNulls(size)
        }
    }
}
