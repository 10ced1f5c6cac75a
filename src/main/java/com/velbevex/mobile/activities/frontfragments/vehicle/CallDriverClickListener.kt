/*
 * Logs a call click to analytics, then passes the driver's phone number and the fragment's
 * activity to Utils.call whenever the view it is attached to is clicked.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.view.View
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.mobile.utils.Utils

internal class CallDriverClickListener(val driverPhone: String, val fragment: VehicleInfoFragment) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        AnalyticsLogger.getInstance().logEvent("Vehicle Info Screen", "Vehicle call clicked")
        Utils.call(fragment.activity, driverPhone)
    }
}
