package com.velbevex.mobile.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.mobile.R

/**
 * Holder of an item_device row: node id, plate, driver and the state icon.
 */
class DeviceHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewDeviceId: TextView? = view.findViewById(R.id.textViewDeviceId)
    val textViewPlate: TextView? = view.findViewById(R.id.textViewPlate)
    val textViewDriver: TextView? = view.findViewById(R.id.textViewDriver)
    val viewDeviceStatus: ImageView? = view.findViewById(R.id.viewDeviceStatus)
}
