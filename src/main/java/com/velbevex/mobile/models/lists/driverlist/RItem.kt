/*
 * String pair serialized under keys v and n, both empty by default.
 */
package com.velbevex.mobile.models.lists.driverlist

import com.google.gson.annotations.SerializedName

data class RItem(
    @field:SerializedName("v")
    val v: String = "",

    @field:SerializedName("n")
    val n: String = "",

    )
