/*
 * Models one fuel-type entry from a list response, whose text form comes from passing NAME to
 * StringUtils.getFuelType.
 */
package com.velbevex.mobile.models.lists.fueltypelist

import com.velbevex.mobile.VelbevexApp
import com.velbevex.mobile.utils.StringUtils
import com.google.gson.annotations.SerializedName

data class FuelTypeItem(
	@SerializedName("FLEETFUELTYPEGUID") val fleetfueltypeguid: String = "",
	@SerializedName("ID") val id: Int = 0,
	@SerializedName("DATECREATED") val datecreated: String = "",
	@SerializedName("NAME") val name: String = ""
) {
	/**
	 * Replaces the data-class toString, so anything rendering an item as text gets this label,
	 * with the context fetched from VelbevexApp on every call.
	 */
	override fun toString(): String {
		val context = VelbevexApp.getContext()
		return StringUtils.getFuelType(context, name)
	}
}
