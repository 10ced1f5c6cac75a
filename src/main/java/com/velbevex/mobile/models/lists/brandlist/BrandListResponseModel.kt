/*
 * Brand-list response: Gson fills Data with BrandItem entries, Record with one brand, alongside
 * Reference and Count.
 */
package com.velbevex.mobile.models.lists.brandlist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class BrandListResponseModel(
    @SerializedName("Reference")
    val reference: Int = 0,
    @SerializedName("Data")
    val data: List<BrandItem>?,
    @SerializedName("Record")
    val record: Record,
    @SerializedName("Count")
    val count: Int = 0
) : ArvResponse()
