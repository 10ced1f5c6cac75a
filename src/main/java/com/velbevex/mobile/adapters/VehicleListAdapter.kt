/*
 * Lists VehicleItem entries as single-label rows showing the plate, using the same item_vehicle
 * layout and MatchListsHolder as DriverListAdapter. A tap hands the VehicleItem bound to that row
 * to OnVehicleItemClickListener.
 */
package com.velbevex.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mobile.R
import com.velbevex.mobile.activities.OnVehicleItemClickListener
import com.velbevex.mobile.models.lists.vehiclelist.VehicleItem

class VehicleListAdapter(var list: List<VehicleItem>, var onItemClickListener: OnVehicleItemClickListener)
    : RecyclerView.Adapter<MatchListsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchListsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false)
        return MatchListsHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MatchListsHolder, position: Int) {
        val vehicleItem: VehicleItem = getItem(position)

        // The listener keeps the item read at bind time. Rebinding a recycled row replaces it with
        // a listener for the row's new item.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onItemClicked(vehicleItem)
            }

        })

        holder.textViewLabel?.setText(vehicleItem.plate)
    }

    private fun getItem(position: Int): VehicleItem = list[position]

}
