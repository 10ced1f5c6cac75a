/*
 * Holds one driver record read from JSON, each uppercase key such as CARDID or SICILNO bound to a
 * String property through @SerializedName.
 */
package com.velbevex.mobile.models.lists.driverlist

import com.google.gson.annotations.SerializedName

/**
 * All fourteen properties are nullable and default to null, so a key missing from the payload
 * leaves its property null, and callers must null-check any field they read.
 */
data class Record(
    @SerializedName("CARDID") val cardid: String? = null,
    @SerializedName("DRIVER") val driver: String? = null,
    @SerializedName("PHONE") val phone: String? = null,
    @SerializedName("DRIVERPASSWORD") val driverpassword: String? = null,
    @SerializedName("ADRES") val adres: String? = null,
    @SerializedName("IMAGENAME") val imagename: String? = null,
    @SerializedName("GSM2") val gsm2: String? = null,
    @SerializedName("NOTLAR") val notlar: String? = null,
    @SerializedName("GSM1") val gsm1: String? = null,
    @SerializedName("GSM3") val gsm: String? = null,
    @SerializedName("COMMSID") val commsid: String? = null,
    @SerializedName("IDENTITYNUMBER") val identitynumber: String? = null,
    @SerializedName("IBTNID") val ibtnid: String? = null,
    @SerializedName("SICILNO") val sicilno: String? = null
)
