/*
 * Stores a south-west and north-east corner pair and parcels it by delegating to ArvLatLng, so one
 * bounds takes four doubles: south-west latitude and longitude, then north-east latitude and
 * longitude.
 */
package com.velbevex.arventosdk.mapapidapter.map

import android.os.Parcel
import android.os.Parcelable

data class ArvLatLngBounds(val southWest: ArvLatLng, val northEast: ArvLatLng) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        southWest.writeToParcel(parcel, 0)
        northEast.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArvLatLngBounds> = Creator()
    }

    class Creator : Parcelable.Creator<ArvLatLngBounds> {
        override fun createFromParcel(parcel: Parcel): ArvLatLngBounds {
            // South-west is read first because writeToParcel writes it first; swapping either side
            // would swap the corners.
            return ArvLatLngBounds(ArvLatLng.CREATOR.createFromParcel(parcel), ArvLatLng.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ArvLatLngBounds?> {
            return arrayOfNulls(size)
        }
    }
}
