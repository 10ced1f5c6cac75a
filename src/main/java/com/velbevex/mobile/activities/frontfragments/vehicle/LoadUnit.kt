/*
 * Pairs a numeric unit code with the string resource for its label, and offers a fixed list of
 * five such units for selection.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import com.velbevex.mobile.R

class LoadUnit(var unitCode: Int,var unitStringResId: Int) {
    companion object {
        val lodUnitArrayList: ArrayList<LoadUnit>
            get() {
                val weightTypes = ArrayList<LoadUnit>()
                weightTypes.add(LoadUnit(18, R.string.unitKilogram))
                weightTypes.add(LoadUnit(19, R.string.unitLitre))
                weightTypes.add(LoadUnit(39, R.string.unitTonne))
                weightTypes.add(LoadUnit(40, R.string.unitCubicMeter))
                weightTypes.add(LoadUnit(41, R.string.unitCount))
                return weightTypes
            }
    }

}
