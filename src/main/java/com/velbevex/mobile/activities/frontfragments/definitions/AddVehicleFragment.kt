/*
 * A fragment screen for adding a vehicle. It gives its base vehicle-operation fragment a title, a
 * class name and a layout, and reacts to the save result. Success leaves the screen through
 * onBackPressed, and failure shows the message, or a generic error, as a toast.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.velbevex.mobile.R
import com.velbevex.world.ArvDevice

class AddVehicleFragment : BaseVehicleOperationFragment() {

    override fun getTitle(): String {
        return getString(R.string.add_vehicle);
    }

    override fun getClassName(): String {
        return AddVehicleFragment::class.java.getSimpleName()
    }

    override fun getContentView(): Int {
        return R.layout.fragment_define_plate;
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    override fun onDeviceSpecificationSaved(device: ArvDevice?) {
        // The saved device, which may be null, is not used here.
        onBackPressed()
    }

    override fun onDeviceSpecificationFailed(errorMessage: String?) {
        // A null message falls back to the commonError string.
        Toast.makeText(activity, if (errorMessage != null) errorMessage else getString(R.string.commonError), Toast.LENGTH_SHORT).show();
    }

    override fun onBackPressed(): Boolean {
        return super.onBackPressed();
    }

    companion object {
        private val TAG: String = AddVehicleFragment::class.java.getSimpleName()

        // Static Functions
        fun newInstance(): Fragment {
            // Takes no arguments and sets no device itself.
            return AddVehicleFragment()
        }
    }
}
