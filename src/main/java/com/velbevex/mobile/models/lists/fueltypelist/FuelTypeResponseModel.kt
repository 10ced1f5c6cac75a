/*
 * Deserializes a fuel-type list response that extends ArvResponse, with Data listing FuelTypeItem
 * entries.
 */
package com.velbevex.mobile.models.lists.fueltypelist

import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.google.gson.annotations.SerializedName

data class FuelTypeResponseModel(
	@SerializedName("Reference") val reference: Int = 0,
	@SerializedName("Data") val data: List<FuelTypeItem?>?,
	@SerializedName("Record") val record: Record,
	@SerializedName("Count") val count: Int = 0
) : ArvResponse()
