/*
 * Gson request body for adding a driver. Every property is optional and maps to an upper-case JSON
 * key. The record id is the only integer, and every other field is a string.
 */
package com.velbevex.mobile.models.driver

import com.google.gson.annotations.SerializedName

/**
 * All nineteen properties default to null, so callers can pass named arguments for only the fields
 * they have. With Gson's default settings, the null ones are left out of the JSON. Each Kotlin
 * name is a lower-case form of its key, except userGroup. Renaming a property does not change what
 * is sent, but editing a SerializedName string does. As a data class, equals, hashCode, toString
 * and copy all cover every one of the nineteen properties.
 */
data class AddDriverRequestModel(@SerializedName("PHONENUMBER")
                            var phonenumber: String? = null,
                                 @SerializedName("CARDID")
                            var cardid: String? = null,
                                 @SerializedName("NODE")
                            var node: String? = null,
                                 @SerializedName("DRIVER")
                            var driver: String? = null,
                                 @SerializedName("DRIVERPASSWORD")
                            var driverpassword: String? = null,
                                 @SerializedName("REGISTERYNUMBER")
                            var registerynumber: String? = null,
                                 @SerializedName("IMAGENAME")
                            var imagename: String? = null,
                                 @SerializedName("EMAIL")
                            var email: String? = null,
                                 @SerializedName("NOTES")
                            var notes: String? = null,
                                 @SerializedName("COMMSID")
                            var commsid: String? = null,
                                 @SerializedName("GSM1")
                            var gsm1: String? = null,
                                 @SerializedName("GSM2")
                            var gsm2: String? = null,
                                 @SerializedName("GSM3")
                            var gsm3: String? = null,
                                 @SerializedName("IDENTITYNUMBER")
                            var identitynumber: String? = null,
                                 @SerializedName("IBTNID")
                            var ibtnid: String? = null,
                                 @SerializedName("ADDRESS")
                            var address: String? = null,
                                 @SerializedName("CURRENTDRIVER")
                            var currentdriver: String? = null,
                                 @SerializedName("ID")
                            var id: Int? = null,
                                 @SerializedName("USERGROUP")
                            var userGroup: String? = null
)
