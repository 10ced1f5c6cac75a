/*
 * A fragment screen for adding a driver. It gives its base driver-operation fragment a newly built
 * ArvDevice, a title, a class name and a layout, and reacts to the outcome of the save. A
 * successful save leaves through onBackPressed. A failed one shows the error message, or a generic
 * one, as a short toast.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.velbevex.mobile.R
import com.velbevex.world.ArvDevice

class AddDriverFragment : BaseDriverOperationFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every instance starts from a new ArvDevice, and no existing device is loaded here.
        device = ArvDevice()
    }

    // <editor-fold defaultstate="collapsed" desc="Initialize Functions">
    override fun getTitle(): String {
        return getString(R.string.add_driver)
    }

    override fun getClassName(): String {
        return AddDriverFragment::class.java.simpleName
    }

    override fun getContentView(): Int {
        return R.layout.activity_add_driver
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    } //</editor-fold>


    override fun onDriverInfoSaveSucceed(device: ArvDevice) {
        // The Boolean returned by onBackPressed is ignored.
        onBackPressed() // back..
    }

    override fun onDiverInfoSaveFailed(errorMessage: String?) {
        // A null message falls back to the commonError string.
        Toast.makeText(
            activity,
            errorMessage ?: getString(R.string.commonError),
            Toast.LENGTH_SHORT
        ).show()
    }

    // Back Operation
    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    companion object {
        private val TAG: String = AddDriverFragment::class.java.getSimpleName()

        // An activity can start this screen for a result.
        fun startActivityForResult(context: AppCompatActivity, requestCode: Int) {
            val intent: Intent = Intent(context, AddDriverFragment::class.java)
            context.startActivityForResult(intent, requestCode)
        }

        // Static Functions
        fun newInstance(): Fragment {
            // Takes no arguments; the device is created later, in onCreate.
            return AddDriverFragment()
        }
    }
}
