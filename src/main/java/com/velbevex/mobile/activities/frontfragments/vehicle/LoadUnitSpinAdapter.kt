/*
 * Feeds LoadUnit entries to a spinner, labelling each row from its string resource rather than the
 * default text. Count, items and ids all come from the loadUnits list passed in, and each item's
 * id is its position. getIndexOfLoadUnitType maps a stored unit code back to a spinner position.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class LoadUnitSpinAdapter(context: Context, val textViewResourceId: Int, val loadUnits: ArrayList<LoadUnit>) : ArrayAdapter<LoadUnit>(context, textViewResourceId, loadUnits) {

    override fun getCount(): Int {
        return loadUnits.size
    }

    override fun getItem(position: Int): LoadUnit {
        return loadUnits[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast requires textViewResourceId to be a layout whose root is a TextView.
        val label = super.getView(position, convertView, parent) as TextView
        label.setText(loadUnits[position].unitStringResId)
        return label
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val label = super.getDropDownView(position, convertView, parent) as TextView
        label.setText(loadUnits[position].unitStringResId)
        return label
    }

    // Falls back to the first entry when the unit code is not in the list
    fun getIndexOfLoadUnitType(unitCode : Int) : Int{
        (0 until this.loadUnits.size).forEach{
            // If codes repeat, the earliest matching position wins.
            if(loadUnits[it].unitCode == unitCode) return it
        }
        return 0
    }
}
