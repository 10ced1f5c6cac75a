/*
 * Holds one coordinate as two mutable doubles and makes it Parcelable through a hand-written
 * Creator.
 */
package com.velbevex.arventosdk.mapapidapter.map

import android.os.Parcel
import android.os.Parcelable

data class ArvLatLng(var latitude: Double,
                     var longitude: Double) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArvLatLng> = Creator()
    }

    class Creator : Parcelable.Creator<ArvLatLng> {
        override fun createFromParcel(parcel: Parcel): ArvLatLng {
            // Arguments are evaluated left to right, so the first double read becomes latitude,
            // matching the order writeToParcel used.
            return ArvLatLng(parcel.readDouble(), parcel.readDouble())
        }

        override fun newArray(size: Int): Array<ArvLatLng?> {
            return arrayOfNulls(size)
        }
    }

}
