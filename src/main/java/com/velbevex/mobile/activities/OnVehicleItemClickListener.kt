package com.velbevex.mobile.activities

import com.velbevex.mobile.models.lists.vehiclelist.VehicleItem

/**
 * Receives the vehicle row the user picked in VehicleListAdapter.
 */
interface OnVehicleItemClickListener {
    fun onItemClicked(vehicleItem: VehicleItem)
}
