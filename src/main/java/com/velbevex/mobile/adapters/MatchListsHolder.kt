package com.velbevex.mobile.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.mobile.R

/**
 * Holder of an item_vehicle row of the match lists: one label.
 */
class MatchListsHolder(view: View) : RecyclerView.ViewHolder(view) {
    val textViewLabel: TextView? = view.findViewById(R.id.textViewLabel)
}
