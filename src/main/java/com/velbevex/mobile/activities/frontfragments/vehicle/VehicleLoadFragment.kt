/*
 * Shows, for the device selected in Repository, whether the current user drives it and whether it
 * carries a load, and lets the user edit that load's details. onViewCreated wires the switches,
 * the unit spinner and the form buttons, then asks VehicleFullness for the current state and sets
 * both switches and the load form from the reply. A tap on a switch goes to onDriverSwitchClicked
 * or onVehicleLoadSwitchClicked, which call VehicleFullness and change the switch only in the
 * success callback. currentLoadId is written by the fetch, load and unload paths and read by
 * unload and save, so those requests refer to the load last reported by the server.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group

import com.velbevex.mobile.R
import com.velbevex.mobile.models.vehiclefullempty.LoadVehicleRequestModel
import com.velbevex.mobile.models.vehiclefullempty.UnLoadVehicleRequestModel
import com.velbevex.mobile.models.vehiclefullempty.VehicleFullnessState
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.usercontrols.FrontFragmentBase
import com.velbevex.mobile.utils.VehicleFullness
import com.velbevex.world.ArvDevice

class VehicleLoadFragment : FrontFragmentBase() {

    // Touches are consumed so the switch state only changes after the server call succeeds
    private val onDriverSwitchTouchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
            onDriverSwitchClicked()
        }
        true
    }

    /**
     * Follows the same pattern as the driver switch: the Switch never toggles itself, and its
     * checked state still shows the state from before the tap.
     */
    private val onVehicleLoadSwitchTouchListener = View.OnTouchListener { view, motionEvent ->
        if (motionEvent != null && motionEvent.action == MotionEvent.ACTION_UP) {
            onVehicleLoadSwitchClicked()
        }
        true
    }

    /**
     * Set in onCreateView, which runs before onViewCreated, where the first fetch uses it.
     */
    private lateinit var vehicleFullness: VehicleFullness

    /**
     * Null means no load is known. It is set from a fetched response or a successful load, and
     * cleared after a successful unload.
     */
    private var currentLoadId: Int? = null

    /**
     * Captured once in onCreateView. The !! throws if no device is selected, and a later change in
     * Repository is not seen by this screen.
     */
    private lateinit var selectedDevice: ArvDevice

    /**
     * activity!! throws if the fragment is not attached when the title is asked for.
     */
    protected override fun getTitle(): String
        = activity!!.getString(R.string.loadState)

    protected override fun getClassName(): String
        = javaClass.simpleName

    protected override fun getContentView(): Int
        = R.layout.front_fragment_vehicle_load

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Both fields must be set here because onViewCreated, which follows, reads them at once.
        vehicleFullness = VehicleFullness(requireContext())
        selectedDevice = Repository.instance().selectedDevice!!
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Runs after initViews so the spinner already has its LoadUnitSpinAdapter when
        // initViewsWithResponse casts it.
        getVehicleFullnessResponse()
    }

    private fun getVehicleFullnessResponse() {
        vehicleFullness.getVehicleCurrentFullness(selectedDevice.nodeId, object : VehicleFullness.VehicleCurrentFullnessListener {
            override fun onStartFetching() {
                showCommonProgress()
            }

            override fun onSuccess(vehicleDrivingState: VehicleFullness.VehicleDrivingState, isLoaded: Boolean, response: VehicleFullnessState?) {
                hideProgress()
                // The reply can arrive after the view is destroyed, and requireView would throw
                // then.
                if (view == null) return
                // DRIVING_BY_USER leaves the load switch's enabled state as it was. Only the other
                // two states disable it, so the user can load only while driving.
                when (vehicleDrivingState) {
                    VehicleFullness.VehicleDrivingState.NO_ONE_USING -> {
                        requireView().findViewById<Switch>(R.id.driverSwitch).isChecked = false
                        requireView().findViewById<Switch>(R.id.driverSwitch).isEnabled = true
                        requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isEnabled = false
                    }
                    VehicleFullness.VehicleDrivingState.DRIVING_BY_USER -> {
                        requireView().findViewById<Switch>(R.id.driverSwitch).isChecked = true
                        requireView().findViewById<Switch>(R.id.driverSwitch).isEnabled = true
                    }
                    VehicleFullness.VehicleDrivingState.DRIVING_BY_OTHER -> {
                        requireView().findViewById<Switch>(R.id.driverSwitch).isChecked = true
                        requireView().findViewById<Switch>(R.id.driverSwitch).isEnabled = false
                        requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isEnabled = false
                    }
                    else -> {}
                }

                // A null response and a response without loadId both count as unloaded: the load
                // switch is unchecked and the form is hidden.
                if (response == null) {
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked = false
                    requireView().findViewById<Group>(R.id.loadViewGroup).visibility = View.GONE
                } else if (response.loadId != null) {
                    currentLoadId = response.loadId
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked = true
                    requireView().findViewById<Group>(R.id.loadViewGroup).visibility = View.VISIBLE
                    initViewsWithResponse(response)
                } else {
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked = false
                    requireView().findViewById<Group>(R.id.loadViewGroup).visibility = View.GONE
                }
            }

            override fun onError() {
                hideProgress()
            }
        })
    }

    private fun initViewsWithResponse(response: VehicleFullnessState) {
        requireView().findViewById<EditText>(R.id.loadTypeEditText).setText(response.loadType
                ?: "")
        // A null amount shows as empty text. Otherwise the value is shown with toString, so 12.5
        // appears as "12.5".
        requireView().findViewById<EditText>(R.id.loadAmountEditText).setText(if (response.loadAmount == null) "" else response.loadAmount.toString())
        // The spinner moves only when the response has a unit code. Otherwise it keeps its current
        // selection.
        response.loadUnitCode?.let { requireView().findViewById<Spinner>(R.id.loadUnitSpinner).setSelection((requireView().findViewById<Spinner>(R.id.loadUnitSpinner).adapter as LoadUnitSpinAdapter).getIndexOfLoadUnitType(it)) }
        requireView().findViewById<EditText>(R.id.loadDescriptionEditText).setText(response.loadDescription
                ?: "")
    }

    /**
     * Only the three text fields are emptied. The unit spinner keeps its selection.
     */
    private fun clearLoadDetailForm() {
        requireView().findViewById<EditText>(R.id.loadTypeEditText).setText("")
        requireView().findViewById<EditText>(R.id.loadAmountEditText).setText("")
        requireView().findViewById<EditText>(R.id.loadDescriptionEditText).setText("")
    }

    private fun onVehicleLoadSwitchClicked() {
        // Checked here means loaded before this tap, so the tap asks for an unload.
        if (requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked) {
            val unLoadVehicleRequestModel = UnLoadVehicleRequestModel()
            // The unload names the load by currentLoadId, taken from the last fetch or load.
            unLoadVehicleRequestModel.loadId = currentLoadId
            vehicleFullness.unLoadVehicle(unLoadVehicleRequestModel, object : VehicleFullness.UnLoadVehicleListener {
                override fun onStartFetching() {
                    showCommonProgress()
                }

                override fun onSuccess() {
                    hideProgress()
                    // hideProgress runs before this check so the progress indicator is not left
                    // showing when the view is gone.
                    if (view == null) return
                    clearLoadDetailForm()
                    currentLoadId = null
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked = false
                    requireView().findViewById<Group>(R.id.loadViewGroup).visibility = View.GONE
                }

                override fun onError() {
                    showCommonErrorToast()
                    hideProgress()
                }
            })
        } else {
            // Starting a load sends only the device's position, odometer and address. The form
            // fields are sent later by sendLoadDetails.
            vehicleFullness.loadVehicle(basicLoadRequestModel, object : VehicleFullness.LoadVehicleListener {
                override fun onStartFetching() {
                    showCommonProgress()
                }

                override fun onSuccess(loadId: Int) {
                    hideProgress()
                    // Stored before the view check so the new id is kept on the fragment even if
                    // its view is gone.
                    currentLoadId = loadId
                    if (view == null) return
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked = true
                    requireView().findViewById<Group>(R.id.loadViewGroup).visibility = View.VISIBLE
                }

                override fun onError() {
                    showCommonErrorToast()
                    hideProgress()
                }
            })
        }
    }

    /**
     * The getter builds a new model on every access, so sendLoadDetails can add fields without
     * affecting any other request.
     */
    private val basicLoadRequestModel: LoadVehicleRequestModel
        get() {
            val loadVehicleRequestModel = LoadVehicleRequestModel()
            loadVehicleRequestModel.nodeId = selectedDevice.nodeId
            loadVehicleRequestModel.loadLat = selectedDevice.latitude
            loadVehicleRequestModel.loadLng = selectedDevice.longitude
            loadVehicleRequestModel.loadOdometer = selectedDevice.odometer
            loadVehicleRequestModel.loadAddress = selectedDevice.address
            return loadVehicleRequestModel
        }

    /**
     * Uses the same loadVehicle call as starting a load, but attaches currentLoadId and the form
     * values.
     */
    private fun sendLoadDetails() {
        val loadVehicleRequestModel = basicLoadRequestModel
        loadVehicleRequestModel.loadId = currentLoadId
        loadVehicleRequestModel.loadDescription = (requireView().findViewById<EditText>(R.id.loadDescriptionEditText)).text.toString()
        loadVehicleRequestModel.loadType = (requireView().findViewById<EditText>(R.id.loadTypeEditText)).text.toString()
        // An empty amount is sent as null. A comma is turned into a dot, so "3,5" becomes 3.5.
        // Text that still does not parse, such as "3..5", shows the error toast and returns
        // without sending anything.
        loadVehicleRequestModel.loadAmount = if ((requireView().findViewById<EditText>(R.id.loadAmountEditText)).text == null || (requireView().findViewById<EditText>(R.id.loadAmountEditText)).text.isEmpty()) {
            null
        } else {
            (requireView().findViewById<EditText>(R.id.loadAmountEditText)).text.toString().replace(',', '.').toDoubleOrNull() ?: run { showCommonErrorToast(); return }
        }
        // The selected spinner item is cast to LoadUnit, and only its unitCode is sent.
        loadVehicleRequestModel.loadUnit = (requireView().findViewById<Spinner>(R.id.loadUnitSpinner).selectedItem as LoadUnit).unitCode

        vehicleFullness.loadVehicle(loadVehicleRequestModel, object : VehicleFullness.LoadVehicleListener {
            override fun onStartFetching() {
                showCommonProgress()
            }

            override fun onSuccess(loadId: Int) {
                hideProgress()
                currentLoadId = loadId
                if (view == null) return
                Toast.makeText(requireContext(), R.string.commonSuccess, Toast.LENGTH_SHORT).show()
                // After a successful save, clicking the back button leaves the screen.
                requireView().findViewById<Button>(R.id.back_button).performClick()
            }

            override fun onError() {
                showCommonErrorToast()
                hideProgress()
            }
        })
    }

    private fun showCommonErrorToast() {
        // If the fragment has no context, the toast is skipped and nothing else happens.
        Toast.makeText(context ?: return, R.string.commonError, Toast.LENGTH_LONG).show()
    }

    private fun onDriverSwitchClicked() {
        // Unchecked means the user is not the driver, so the tap asks to become the driver of
        // selectedDevice.node.
        if (!requireView().findViewById<Switch>(R.id.driverSwitch).isChecked) {
            vehicleFullness.setDriver(selectedDevice.node, object : VehicleFullness.SetUnsetVehicleDriverListener {
                override fun onStartFetching() {
                    showCommonProgress()
                }

                override fun onSuccess() {
                    // hideProgress is called on both paths so the progress indicator is cleared
                    // even when the view is gone.
                    if (view == null) { hideProgress(); return }
                    // Becoming the driver is what enables the load switch.
                    requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isEnabled = true
                    requireView().findViewById<Switch>(R.id.driverSwitch).isChecked = true
                    hideProgress()
                }

                override fun onError(errorCode: Int?) {
                    // A vehicle already in use gets its own message. Any other or null code gets
                    // the generic error.
                    if (errorCode != null && errorCode == VehicleFullness.VEHICLE_IN_USE_ERROR) {
                        Toast.makeText(context ?: return, R.string.vehicleIsDrivenSomeone, Toast.LENGTH_SHORT).show()
                    } else {
                        showCommonErrorToast()
                    }
                    hideProgress()
                }
            })
        } else {
            // A loaded vehicle cannot be released. The user gets a toast, and no request is sent.
            if (requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isChecked) {
                Toast.makeText(requireContext(), R.string.unloadVehicleFirst, Toast.LENGTH_SHORT).show()
            } else {
                // unsetDriver takes no device argument, unlike setDriver.
                vehicleFullness.unsetDriver(object : VehicleFullness.SetUnsetVehicleDriverListener {
                    override fun onStartFetching() {
                        showCommonProgress()
                    }

                    override fun onSuccess() {
                        if (view == null) { hideProgress(); return }
                        // Releasing the vehicle disables the load switch again, which matches
                        // NO_ONE_USING after a fetch.
                        requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).isEnabled = false
                        requireView().findViewById<Switch>(R.id.driverSwitch).isChecked = false
                        hideProgress()
                    }

                    override fun onError(errorCode: Int?) {
                        showCommonErrorToast()
                        hideProgress()
                    }
                })
            }
        }
    }

    private fun initViews(view: View) {
        // Touch listeners are used instead of click listeners so the tap can be consumed and the
        // switch changed only by the callbacks.
        requireView().findViewById<Switch>(R.id.driverSwitch).setOnTouchListener(onDriverSwitchTouchListener)
        requireView().findViewById<Switch>(R.id.vehicleLoadSwitch).setOnTouchListener(onVehicleLoadSwitchTouchListener)
        // This adapter must be set before initViewsWithResponse and sendLoadDetails read or cast
        // the spinner's adapter or selected item.
        requireView().findViewById<Spinner>(R.id.loadUnitSpinner).adapter = LoadUnitSpinAdapter(requireContext(), android.R.layout.simple_spinner_item, LoadUnit.lodUnitArrayList)
        requireView().findViewById<TextView>(R.id.clearFormButton).setOnClickListener { clearLoadDetailForm() }
        requireView().findViewById<TextView>(R.id.saveFormButton).setOnClickListener { sendLoadDetails() }
    }
}
