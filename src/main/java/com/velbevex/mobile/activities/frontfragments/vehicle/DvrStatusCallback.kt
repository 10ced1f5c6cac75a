/*
 * Receives the DVR status that checkDvr requests and updates the fragment's DVR controls. Nothing
 * happens unless the view exists and still has the DVR progress bar. When it does, the bar is
 * hidden. A missing device or SD card dims the icon to half opacity and gives the button no click
 * listener. Otherwise the button opens the DVR screen and the icon is fully opaque.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import com.velbevex.mobile.R
import com.velbevex.mobile.models.callbacks.DvrDeviceStatusCallback

internal class DvrStatusCallback(val fragment: VehicleInfoFragment) :
    DvrDeviceStatusCallback {
    override fun call(deviceNotFound: Boolean, status: Int, sdCardStatus: Boolean) {
        fragment.getView()?.findViewById<ProgressBar>(R.id.dvrProgressBar)?.run {
            visibility = View.GONE
            if (deviceNotFound || !sdCardStatus) {
                fragment.getView()!!.findViewById<ImageView>(R.id.dvrIcon).alpha = 0.5f
            } else {
                fragment.getView()!!.findViewById<ConstraintLayout>(R.id.dvrDirectionButton)
                    .setOnClickListener(DvrDirectionClickListener(this@DvrStatusCallback))
                fragment.getView()!!.findViewById<ImageView>(R.id.dvrIcon).alpha = 1f
            }
        }
    }
}
