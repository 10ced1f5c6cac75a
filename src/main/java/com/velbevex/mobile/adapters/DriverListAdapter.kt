/*
 * Lists DriverItem entries as single-label rows, reusing the item_vehicle layout and
 * MatchListsHolder that VehicleListAdapter also uses. Each bind puts the driver name in the label.
 * It also installs a click listener that hands the bound DriverItem itself, not its position, to
 * OnDriverItemClickListener.
 */
package com.velbevex.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mobile.R
import com.velbevex.mobile.activities.OnDriverItemClickListener
import com.velbevex.mobile.models.lists.driverlist.DriverItem

class DriverListAdapter(var list: List<DriverItem>, var onItemClickListener: OnDriverItemClickListener)
    : RecyclerView.Adapter<MatchListsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchListsHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false)
        return MatchListsHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: MatchListsHolder, position: Int) {
        val driverItem: DriverItem = getItem(position)

        // A fresh listener is set on every bind, replacing the one left from whatever item this
        // recycled row showed before.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onItemClicked(driverItem)
            }

        })

        holder.textViewLabel?.setText(driverItem.driver)
    }

    private fun getItem(position: Int): DriverItem = list[position]

}
