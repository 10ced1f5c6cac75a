package com.velbevex.mobile.activities

import com.velbevex.mobile.models.lists.driverlist.DriverItem

/**
 * Receives the driver row the user picked in DriverListAdapter.
 */
interface OnDriverItemClickListener {
    fun onItemClicked(driverItem: DriverItem)
}
