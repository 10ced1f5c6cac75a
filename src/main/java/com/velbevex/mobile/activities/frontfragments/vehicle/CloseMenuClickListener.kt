/*
 * On click, calls closeAllFragments on the repository's menu manager, and does nothing if that
 * manager is null.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.view.View
import com.velbevex.mobile.repositories.Repository

internal object CloseMenuClickListener: View.OnClickListener {
    override fun onClick(view: View?) {
        Repository.instance().menuManager?.closeAllFragments()
    }
}
