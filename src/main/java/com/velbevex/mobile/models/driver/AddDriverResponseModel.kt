/*
 * Gson reply to an add-driver call. It extends ArvResponse with a reference number, the returned
 * Record and a count. Both numbers default to 0.
 */
package com.velbevex.mobile.models.driver

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class AddDriverResponseModel(@SerializedName("Reference")
                                  val reference: Int = 0,
                                  @SerializedName("Record")
                                  val record: Record,
                                  @SerializedName("Count")
                                  val count: Int = 0) : ArvResponse()
