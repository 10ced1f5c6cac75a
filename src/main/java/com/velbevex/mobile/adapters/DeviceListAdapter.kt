/*
 * Shows a list of ArvDevice entries in a RecyclerView, one item_device row per device with its
 * node id, licence plate, driver and a state icon. onCreateViewHolder inflates the rows, and
 * onBindViewHolder fills them from list through getItem. Tapping a row reports that row's adapter
 * position to the OnItemClickListener.
 */
package com.velbevex.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mobile.R
import com.velbevex.mobile.activities.frontfragments.definitions.OnItemClickListener
import com.velbevex.mobile.repositories.Repository
import com.velbevex.world.ArvDevice

class DeviceListAdapter(
    var list: List<ArvDevice>,
    var onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<DeviceHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_device, parent, false)
        return DeviceHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: DeviceHolder, position: Int) {
        val deviceItem = getItem(position)

        // The listener captures the position given at bind time, so a tap reports the index the
        // row held when it was last bound.
        holder.itemView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onItemClicked(position)
            }

        })
        holder.textViewDeviceId?.text = deviceItem.nodeId
        holder.textViewPlate?.text = deviceItem.licensePlate
        holder.textViewDriver?.text = deviceItem.driver
        holder.viewDeviceStatus?.setImageResource(Repository.instance().iconManager.getStateImage(deviceItem))


    }

    fun getItem(position: Int): ArvDevice = list[position]

}
