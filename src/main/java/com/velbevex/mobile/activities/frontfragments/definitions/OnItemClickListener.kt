package com.velbevex.mobile.activities.frontfragments.definitions

/**
 * Row click of a device list; position indexes the adapter's list.
 */
interface OnItemClickListener {
    fun onItemClicked(position: Int)
}
