package com.velbevex.mobile.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.mobile.R

/**
 * Holder of a vehicle_info_row row: the whole row, a label, a colon and a value.
 */
class VehicleInfoTextViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val vehicleInfoRowRelative: View = view
    val vehicleInfoLabelText: TextView = view.findViewById<TextView>(R.id.vehicleInfoLabelText)!!
    val vehicleInfoColonText: TextView = view.findViewById<TextView>(R.id.vehicleInfoColonText)!!
    val vehicleInfoValueText: TextView = view.findViewById<TextView>(R.id.vehicleInfoValueText)!!
}
