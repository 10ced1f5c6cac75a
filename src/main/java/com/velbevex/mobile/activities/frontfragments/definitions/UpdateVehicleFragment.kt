/*
 * Edits the stored details of one vehicle device, found in VelbevexWorld by the node id passed
 * through newInstance. onCreate resolves the device from the arguments before onCreateView fills
 * the inherited fields, and assignValues depends on that order. Brand, model, fuel type and
 * vehicle class spinners are disabled, so only the text fields are open for change. The base class
 * reports the save outcome through the two overridden callbacks: success writes the device back
 * and leaves, and failure shows a toast.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.velbevex.mobile.R
import com.velbevex.world.ArvDevice
import com.velbevex.world.VelbevexWorld

class UpdateVehicleFragment : BaseVehicleOperationFragment(), AdapterView.OnItemSelectedListener {
    /**
     * Empty until onCreate runs, and still empty if no id was passed.
     */
    var nodeId = ""

    override fun getTitle(): String {
        return getString(R.string.update_vehicle)
    }

    override fun getClassName(): String {
        return this::class.java.simpleName
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        // A missing bundle or key gives "", and that value is still used for the lookup below.
        nodeId = bundle?.getString(EXTRA_NODE_ID) ?: ""

        // Sets the inherited device field that assignValues reads once the view exists.
        device = VelbevexWorld.getInstance().getDeviceByNode(nodeId)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Called after super.onCreateView has built the view, so the fields it fills are in place.
        assignValues()
        return view
    }

    override fun onDeviceSpecificationSaved(device: ArvDevice?) {
        // The saved device is written back to VelbevexWorld before leaving, so screens that read
        // from it see the new values.
        VelbevexWorld.getInstance().setDeviceByNode(device)
        onBackPressed()
    }

    override fun onDeviceSpecificationFailed(errorMessage: String?) {
        // A null message falls back to the generic commonError text.
        Toast.makeText(activity, errorMessage
                ?: getString(R.string.commonError), Toast.LENGTH_SHORT).show()
    }

    private fun assignValues() {
        // The ?. calls keep a null device from throwing, and each text field is then given null.
        editTextPlate.setText(device?.licensePlate)
        // The four spinners are disabled and are not filled from the device here, so these values
        // cannot be changed on this screen.
        spinnerBrands.isEnabled = false
        spinnerModels.isEnabled = false
        spinnerFuelType.isEnabled = false
        spinnerVehicleClass.isEnabled = false
        editTextEngineCapacity.setText(device?.engineCapacity)
        editTextChassisNo.setText(device?.chassisNo)
        editTextVehicleGSMNo.setText(device?.vehicleGSM)
        editTextOwner.setText(device?.vehicleOwner)
        editTextDorseSensorId.setText(device?.dorseSensorId)
        editTextLoad.setText(device?.load)
        editTextVehicleType.setText(device?.vehicleType)
        editTextNotes.setText(device?.notes)
    }

    override fun getContentView(): Int {
        // The vehicle form layout, which holds the plate, spinners and text fields that
        // assignValues sets.
        return R.layout.fragment_define_plate
    }

    companion object {
        private const val TAG = "UpdateVehicleFragment"

        private const val EXTRA_NODE_ID = "position"

        /**
         * The node id is stored under EXTRA_NODE_ID, which is the key onCreate reads.
         */
        fun newInstance(nodeId: String): Fragment {
            // The id is kept in the fragment arguments, so onCreate can read it back when the
            // fragment is created.
            val fragment = UpdateVehicleFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_NODE_ID, nodeId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
