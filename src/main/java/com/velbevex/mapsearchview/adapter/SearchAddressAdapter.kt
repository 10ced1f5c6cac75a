/*
 * Turns a list of Address objects into RecyclerView rows that each show the address name, and
 * passes a tapped row's Address to the listener given at construction. Each row is inflated from
 * item_address. Every bind sets the row's text and click listener again, so a recycled row reports
 * the item it currently shows. The list is read as given, and its size sets the row count.
 */
package com.velbevex.mapsearchview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.mapsearchview.R

class SearchAddressAdapter(
    private val addressSelectedListener: OnAddressSelectedListener,
    private val addressList: List<Address>
) :
    RecyclerView.Adapter<SearchAddressAdapter.AddressHolder>() {

    interface Address {
        fun getName(): String
        fun getLat(): Double
        fun getLong(): Double
    }

    interface OnAddressSelectedListener {
        fun onAddressSelected(addressItem: Address)
    }

    inner class AddressHolder( itemView: View):
        RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)
        return AddressHolder(itemView)
    }

    override fun getItemCount(): Int {
        return addressList.size
    }

    override fun onBindViewHolder(holder: AddressHolder, position: Int) {
        // Positions come from RecyclerView and run from 0 until getItemCount(); getItem indexes
        // the list directly.
        val addressItem: Address = getItem(position)
        val addressTextView = holder.itemView.findViewById<TextView>(R.id.textViewAddressName)
        addressTextView.text = addressItem.getName()
        // The listener captures this bind's addressItem and replaces any listener left from an
        // earlier bind of the same holder.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                addressSelectedListener.onAddressSelected(addressItem)
            }
        })
    }

    fun getItem(position: Int): Address {
        return addressList[position]
    }
}
