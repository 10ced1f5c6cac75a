/*
 * Pairs an integer v with a string n, defaulting to 0 and empty.
 */
package com.velbevex.mobile.models.lists.fueltypelist

import com.google.gson.annotations.SerializedName

data class RItem(
	@SerializedName("v") val v: Int = 0,
	@SerializedName("n") val n: String = ""
)
