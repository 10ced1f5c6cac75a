/*
 * Holds one driver entry read from JSON by Gson, mapping each uppercase JSON key onto a nullable
 * Kotlin property; only email and the three GSM fields can be changed after parsing.
 */
package com.velbevex.mobile.models.driver

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor that Gson can
 * use. Keys absent from the JSON therefore stay null, or 0 for id.
 */
data class Record(

	@field:SerializedName("PHONENUMBER")
	val phonenumber: String? = null,

	@field:SerializedName("CARDID")
	val cardid: String? = null,

	@field:SerializedName("DRIVER")
	val driver: String? = null,

	@field:SerializedName("DRIVERPASSWORD")
	val driverpassword: String? = null,

	@field:SerializedName("REGISTERYNUMBER")
	val registerynumber: String? = null,

	@field:SerializedName("IMAGENAME")
	val imagename: String? = null,

	@field:SerializedName("USERGROUP")
	val usergroup: String? = null,

	@field:SerializedName("EMAIL")
	var email: String? = null,

	@field:SerializedName("GSM1")
	var gsm1: String? = null,

	@field:SerializedName("GSM2")
	var gsm2: String? = null,

	@field:SerializedName("GSM3")
	var gsm3: String? = null,

	@field:SerializedName("NOTES")
	val notes: String? = null,

	@field:SerializedName("SAVEDBY")
	val savedby: String? = null,

	@field:SerializedName("COMMSID")
	val commsid: String? = null,

	@field:SerializedName("IBTNID")
	val ibtnid: String? = null,

	@field:SerializedName("IDENTITYNUMBER")
	val identitynumber: String? = null,

	@field:SerializedName("CURRENTDRIVER")
	val currentdriver: String? = null,

	@field:SerializedName("ADDRESS")
	val address: String? = null,

	@field:SerializedName("ID")
	val id: Int = 0
)
