/*
 * Brand-list request body; Gson writes its six mutable fields under the single-letter keys p, q,
 * s, c, t and l.
 */
package com.velbevex.mobile.models.lists.brandlist

import com.google.gson.annotations.SerializedName

data class BrandListReuestModel(@SerializedName("p") var p: String = "", @SerializedName("q") var q: String = "", @SerializedName("s") var s: Int = 0, @SerializedName("c") var c: Boolean = false, @SerializedName("t") var t: Int = 0, @SerializedName("l") var l: Boolean = false )
