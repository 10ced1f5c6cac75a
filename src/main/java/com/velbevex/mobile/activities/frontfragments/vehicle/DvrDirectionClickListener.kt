/*
 * Logs a DVR click to analytics, then opens a new VehicleDvrFragmentIJK through Repository, using
 * the activity of the fragment held by the DvrStatusCallback that created this listener.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.view.View
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger

internal class DvrDirectionClickListener(val callback: DvrStatusCallback) : View.OnClickListener {
    override fun onClick(view: View) {
        AnalyticsLogger.getInstance().logEvent("Vehicle Info Screen", "Vehicle DVR clicked")
        Repository.instance().openFragment(
            callback.fragment.activity,
            VehicleDvrFragmentIJK(),
            ""
        )
    }
}
