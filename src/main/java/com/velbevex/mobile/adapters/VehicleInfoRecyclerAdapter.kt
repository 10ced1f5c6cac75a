/*
 * Shows the entries of one String-to-String map as label, colon and value rows on alternating
 * backgrounds, one row per map entry. Each bind rebuilds mValues and mLabels from the map, then
 * reads the bound position from both lists.
 */
package com.velbevex.mobile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mobile.R

import java.util.ArrayList
import java.util.HashMap

class VehicleInfoRecyclerAdapter(private val mVehicleProperties: HashMap<String, String>) :
    RecyclerView.Adapter<VehicleInfoTextViewHolder>() {

    private val mValues: ArrayList<String> = ArrayList()
    private val mLabels: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleInfoTextViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.vehicle_info_row, parent, false)
        return VehicleInfoTextViewHolder(view)
    }

    override fun onBindViewHolder(holder: VehicleInfoTextViewHolder, position: Int) {
        setProperties()
        // Odd positions are shaded, so position 3 is shaded and position 4 stays transparent.
        if (position % 2 != 0) { //Alternate row color
            holder.vehicleInfoRowRelative.setBackgroundColor(Color.parseColor("#F7F8FA"))
        } else {
            holder.vehicleInfoRowRelative.setBackgroundColor(Color.TRANSPARENT)
        }
        // Positions 0 and 1 show the value alone. The else branch restores the label and colon
        // because a recycled holder may arrive with them hidden.
        if (position < 2) {
            //first two rows dont have label
            holder.vehicleInfoValueText.setPadding(0, 0, 0, 0)
            holder.vehicleInfoColonText.visibility = View.GONE
            holder.vehicleInfoLabelText.visibility = View.GONE
            holder.vehicleInfoValueText.text = mValues[position]
        } else {
            holder.vehicleInfoColonText.visibility = View.VISIBLE
            holder.vehicleInfoLabelText.visibility = View.VISIBLE
            holder.vehicleInfoLabelText.text = mLabels[position]
            holder.vehicleInfoValueText.text = mValues[position]
        }
    }

    override fun getItemCount() = mVehicleProperties.size

    /**
     * Values and keys are read from the same unchanged map, so index i of mValues pairs with index
     * i of mLabels.
     */
    private fun setProperties() {
        mValues.clear()
        mValues.addAll(mVehicleProperties.values)

        mLabels.clear()
        for (string in mVehicleProperties.keys) {
            mLabels.add(string)
        }
    }
}
