/*
 * Base for the definition screens. It binds a back button and a progress bar from the view built
 * by the parent, and turns back presses into pops of the activity's fragment back stack.
 * errorOccurred connects onBackPressed and onResume: a pop that throws IllegalStateException sets
 * it, and the next onResume clears it and schedules the pop again. disableForm and enableForm
 * switch the parent's progress display and the inline progress bar together.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import velbevex.main.R

import com.velbevex.mobile.usercontrols.FrontFragmentBase

abstract class BaseDefinitionFragment : FrontFragmentBase() {
    // Variables
    private var mBackButton: Button? = null
    protected lateinit var progressBarLoading: ProgressBar
    protected var errorOccurred: Boolean = false

    // Initialize Fragment
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain back_button and progressBarLoading, or the non-null assignments
        // below throw.
        val fragmentView: View? = super.onCreateView(inflater, container, savedInstanceState)
        mBackButton = fragmentView!!.findViewById(R.id.back_button)
        progressBarLoading = fragmentView.findViewById(R.id.progressBarLoading)
        mBackButton!!.setOnClickListener { v: View? -> onBackPressed() }
        return fragmentView
    }

    override fun onResume() {
        super.onResume()
        if (errorOccurred) {
            errorOccurred = false
            if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
                // Handler() posts to the current looper, so the pop runs 500 ms later and not
                // inside onResume itself.
                Handler().postDelayed(Runnable { requireActivity().supportFragmentManager.popBackStackImmediate() }, 500)
            }
        }
    }

    // Back click Handling
    override fun onBackPressed(): Boolean {
        Log.e("BaseDefinitionFragment", "onBackPressed")
        // A hidden fragment declines the press, so it can reach other handlers.
        if (!isVisible) {
            return false
        }
        var handled = false
        // When the stack has entries the pop happens, but handled stays false. With an empty stack
        // the parent class decides.
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            try {
                requireActivity().supportFragmentManager.popBackStackImmediate()
            } catch (e: IllegalStateException) {
                // The pop is tried again on the next onResume.
                errorOccurred = true
            }
        } else {
            handled = super.onBackPressed()
        }
        return handled
    }

    protected fun disableForm() {
        // The text comes from com.velbevex.mobile.R, while the view ids above come from
        // velbevex.main.R.
        showProgress(getString(com.velbevex.mobile.R.string.commonLoading))
        progressBarLoading.visibility = View.VISIBLE
    }

    protected fun enableForm() {
        hideProgress()
        progressBarLoading.visibility = View.GONE
    }
}
