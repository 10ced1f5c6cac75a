/*
 * Edits the driver details of one device, found in VelbevexWorld by the node id passed through
 * newInstance. onCreate reads the id from the arguments and looks up the device. onCreateView then
 * fills the inherited edit fields from it, so the lookup has to come first. The save result
 * arrives through the two overridden callbacks: success stores the device back and closes the
 * screen, and failure shows a toast.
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
import com.velbevex.world.VelbevexWorld

class UpdateDriverFragment : BaseDriverOperationFragment() {
    /**
     * Empty until onCreate runs, and still empty if no id was passed.
     */
    var nodeId = ""
    override fun getTitle(): String {
        return getString(R.string.update_driver)
    }

    override fun getClassName(): String {
        return this::class.java.simpleName
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments

        // A missing bundle or key gives "", and that value is still used for the lookup below.
        nodeId = bundle?.getString(EXTRA_NODE_ID) ?: ""

        // Sets the inherited device field before onCreateView, because assignValues reads it.
        device = VelbevexWorld.getInstance().getDeviceByNode(nodeId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Runs after super.onCreateView has built the view, so the edit fields can be filled.
        assignValues()
        return view
    }

    override fun onDriverInfoSaveSucceed(device: ArvDevice) {
        // The saved device is written back to VelbevexWorld before leaving, so screens that read
        // from it see the new values.
        VelbevexWorld.getInstance().setDeviceByNode(device)
        onBackPressed()
    }

    override fun onDiverInfoSaveFailed(errorMessage: String?) {
        // A null message falls back to the generic commonError text.
        Toast.makeText(activity, errorMessage
                ?: getString(R.string.commonError), Toast.LENGTH_SHORT).show()
    }

    private fun assignValues() {
        // The ?. calls keep a null device from throwing here, and each field is then given null.
        editTextFullName.setText(device?.driver)
        editTextIdentityNo.setText(device?.driverIdentityNo)
        editTextPersonnelNo.setText(device?.driverPersonlerNo)
        editTextEmail.setText(device?.driverEmail)
        editTextPhoneNo.setText(device?.driverPhone)
        editTextGSMNo.setText(device?.driverGSM)
        editTextAddress.setText(device?.address)
        editTextIBTNNo.setText(device?.IBTNNo)
        editTextCardNo.setText(device?.driverCardId)

        editTextNotes.setText(device?.notes)
    }

    override fun getContentView(): Int {
        return R.layout.activity_add_driver
    }

    companion object {
        private const val TAG = "UpdateDriverFragment"
        private const val EXTRA_NODE_ID = "nodeId"

        /**
         * The id goes into the fragment arguments, where onCreate reads it back under
         * EXTRA_NODE_ID.
         */
        fun newInstance(nodeId: String): Fragment {
            val fragment = UpdateDriverFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_NODE_ID, nodeId)
            fragment.arguments = bundle

            return fragment
        }
    }
}
