/*
 * Shows the detail screen for one tracked device, found by a node id passed in the fragment
 * arguments, with three expandable category views for device, vehicle and driver data. onCreate
 * looks the device up in the VelbevexWorld singleton. onCreateView builds the view once and keeps
 * it, and onResume redraws the three views from the singleton each time. Buttons in the vehicle
 * and driver views open add or edit fragments, or start a picker activity whose result arrives in
 * onActivityResult. A picked item is sent to the mapDevices endpoint together with the device's
 * other current value, and on success the cached device is changed in place and the screen
 * redrawn.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.velbevex.mobile.R
import com.velbevex.mobile.activities.DriverListActivity
import com.velbevex.mobile.activities.VehicleListActivity
import com.velbevex.mobile.crashlog.ArvCrashLogger
import com.velbevex.mobile.models.lists.driverlist.DriverItem
import com.velbevex.mobile.models.lists.vehiclelist.VehicleItem
import com.velbevex.mobile.models.web4models.data.ArvResponse
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.mobile.view.DeviceDetailCategoryView
import com.velbevex.mobile.view.DriverCategoryView
import com.velbevex.mobile.view.ExpandableView
import com.velbevex.mobile.view.VehicleCategoryView
import com.velbevex.world.ArvDevice
import com.velbevex.world.VelbevexWorld

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Also listens for expand and collapse events from the three category views so it can scroll the
 * page after an expand.
 */
class DeviceDetailFragment: BaseDefinitionFragment(), ExpandableView.ExpandableViewListener {

    /**
     * Kept across the view being torn down, so onCreateView can hand back the same view tree on
     * return from the back stack.
     */
    lateinit var rootView: View
    /**
     * Set only when the lookup in onCreate succeeds, so code that reads it must run only after a
     * successful lookup.
     */
    lateinit var device: ArvDevice

    private lateinit var scrollView: NestedScrollView
    private lateinit var deviceDetailCategoryView: DeviceDetailCategoryView
    private lateinit var vehicleCategoryView: VehicleCategoryView
    private lateinit var driverCategoryView: DriverCategoryView
    /**
     * Key for every VelbevexWorld lookup and the id passed to the edit fragments. It is an empty
     * string until onCreate reads the arguments.
     */
    var nodeId: String = ""


    override fun getClassName(): String
        = javaClass.simpleName

    override fun getContentView(): Int
        = R.layout.fragment_device_detail

    override fun getTitle(): String {
        return getString(R.string.device_details)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing argument bundle or key gives an empty string, and the lookup still runs with
        // it.
        nodeId = arguments?.getString(EXTRA_NODE_ID) ?: ""
        val arvDevice = VelbevexWorld.getInstance().getDeviceByNode(nodeId)
        // On a failed lookup, device stays uninitialized, an error toast is shown, a handled
        // exception is logged, and the fragment asks to go back.
        if (arvDevice != null) {
            this.device = arvDevice
        } else {
            Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
            ArvCrashLogger.getCrashLogger(context!!).logException(Exception("DeviceDetailFragment -> Handled Exception: device is null!"))
            onBackPressed()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuse the already built view when coming back from the back stack
        if (::rootView.isInitialized) return rootView

        // The base class supplies the root view. The !! makes a null result fail at this point
        // rather than later.
        rootView = super.onCreateView(inflater, container, savedInstanceState)!!

        // Order matters: initViews fills the lateinit view fields that assignActions and
        // assignValues both read. assignValues is skipped when onCreate found no device.
        initViews()
        assignActions()
        if (::device.isInitialized) assignValues()

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reads the device again from VelbevexWorld by nodeId, so changes made by the add, update
        // or matching flows show even though the view itself is reused.
        refreshUI()
    }

    /**
     * Only delegates, returning whatever the base class returns.
     */
    override fun onBackPressed(): Boolean {
        return super.onBackPressed()
    }

    /**
     * The device category view is looked up under the vehicleDetailCategoryView id. All four ids
     * must exist in the layout from getContentView, or the lateinit fields fail on first use.
     */
    private fun initViews() {
        scrollView = rootView!!.findViewById(R.id.scrollViewDetails)
        scrollView!!.setSmoothScrollingEnabled(true)
        deviceDetailCategoryView = rootView!!.findViewById(R.id.vehicleDetailCategoryView)
        vehicleCategoryView = rootView!!.findViewById(R.id.vehicleCategoryView)
        driverCategoryView = rootView!!.findViewById(R.id.driverCategoryView)
    }

    private fun assignValues() {
        // Each view gets this fragment as its listener before being filled, so an expand in any of
        // the three reaches onExpanded.
        deviceDetailCategoryView!!.expandableViewListener = this
        deviceDetailCategoryView!!.assignValues(device)

        vehicleCategoryView!!.expandableViewListener = this
        vehicleCategoryView!!.assignValues(device)

        driverCategoryView!!.expandableViewListener = this
        driverCategoryView!!.assignValues(device)
    }

    override fun onExpanded() {
        // Scrolls the page to its bottom 500 ms after an expand. The Handler is created without
        // arguments, so it posts to the looper of the thread that calls this.
        Handler().postDelayed(Runnable { scrollView!!.fullScroll(NestedScrollView.FOCUS_DOWN) }, 500)
    }

    /**
     * Collapsing needs no scroll, so this is left empty.
     */
    override fun onCollapsed() {

    }

    private fun assignActions() {

        vehicleCategoryView!!.imageViewAddVehicle.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Add Vehicle Clicked")
            // Add screens get no node id, while the edit screens below receive nodeId so they work
            // on this device.
            replaceFragment(AddVehicleFragment.newInstance())
        })

        vehicleCategoryView!!.imageViewEditVehicle.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Edit Vehicle Clicked")
            replaceFragment(UpdateVehicleFragment.newInstance(nodeId))
        })

        vehicleCategoryView!!.layoutPlateArea.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Match Vehicle Clicked")
            // The current plate is passed on to the picker.
            VehicleListActivity.startActivityForResult(this,VehicleCategoryView.REQ_CODE,device.licensePlate)
        })

        driverCategoryView!!.imageViewAddDriver.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Add Driver Clicked")
            replaceFragment(AddDriverFragment.newInstance())
        })

        driverCategoryView!!.imageViewEditDriver.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Edit Driver Clicked")
            replaceFragment(UpdateDriverFragment.newInstance(nodeId))
        })

        driverCategoryView!!.layoutDriverArea.setOnClickListener(View.OnClickListener {
            AnalyticsLogger.getInstance().logEvent("Definitions Device Detail Screen", "Match Driver Clicked")
            // The current driver is passed on to the picker.
            DriverListActivity.startActivityForResult(this,DriverCategoryView.REQ_CODE,device.driver)
        })

    }

    /**
     * Only RESULT_OK results are handled. Each branch keeps the half of the current mapping the
     * user did not pick. A driver pick resends the current plate, and a vehicle pick resends the
     * current driver name. A null value is sent as an empty string. For example, a device with a
     * null plate that gets a new driver sends plateInfo "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK) {
            var mDriver :DriverItem?
            var mVehicle : VehicleItem?
            var plateInfo: String = ""

            when (requestCode) {
                DriverCategoryView.REQ_CODE -> {
                    // The picker returns its choice as a Parcelable under the "selected_item"
                    // extra.
                    mDriver = data?.extras?.getParcelable<DriverItem>("selected_item")
                    val node = device.nodeId
                    if (device.licensePlate != null) {
                        plateInfo = device.licensePlate
                    }
                    requestMappingDevicesDriverItem(node,mDriver!!,plateInfo)
                }
                VehicleCategoryView.REQ_CODE -> {
                    mVehicle = data?.extras?.getParcelable<VehicleItem>("selected_item")
                    val node = device.nodeId
                    var driverInfo : String = ""
                    if (device.driver != null) {
                        driverInfo = device.driver
                    }
                    requestMappingDevicesVehicleItem(node,driverInfo,mVehicle!!)
                }
            }
        }
        // The base class sees every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Calls mapDevices with the session header, node, driver name and the vehicle's plate, plus
     * four empty strings. The form is disabled before the call is queued, and each callback
     * re-enables it first.
     */
    private fun requestMappingDevicesVehicleItem(node: String, driverNo: String, vehicleItem: VehicleItem) {

        val apiServiceV4 = Repository.instance().apiServiceV4
        val call = apiServiceV4.mapDevices(Repository.instance().getSessionHeader(),node,driverNo,vehicleItem.plate,"","","","")
        disableForm()

        call.enqueue(object: Callback<ArvResponse> {
            override fun onFailure(call: Call<ArvResponse>, t: Throwable) {
                enableForm()
                if (!isAdded) return
                Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()

            }

            override fun onResponse(call: Call<ArvResponse>, response: Response<ArvResponse>?) {
                enableForm()
                // Retrofit sets errorBody only for a non-2xx response. Such a response shows a
                // generic error and stops before the cache is touched.
                response!!.errorBody()?.let {
                    Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
                    return
                }
                // A 2xx body can still report failure through HasError. Only false counts as a
                // successful match.
                val hasError = response.body()?.HasError
                hasError!!
                if (!hasError) {
                    Toast.makeText(context, getString(R.string.matching_succeed), Toast.LENGTH_SHORT).show()
                    // On success the cached device in VelbevexWorld is updated in place from the
                    // picked vehicle, and refreshUI then redraws from it without another request.
                    // A missing model year is stored as 0.
                    val selectedVehicle = VelbevexWorld.getInstance().getDeviceByNode(node)
                    if (selectedVehicle != null) {
                        // Driver is set back to the same name that was sent, so the cache matches
                        // the mapping the server accepted.
                        selectedVehicle.driver = driverNo
                        selectedVehicle.licensePlate = vehicleItem.plate
                        selectedVehicle.vehicleId = vehicleItem.id
                        selectedVehicle.dVRId = vehicleItem.dvrid
                        selectedVehicle.vehicleType = vehicleItem.aracturu
                        selectedVehicle.brandName = vehicleItem.brand
                        selectedVehicle.brandId = vehicleItem.brandid
                        selectedVehicle.modelName = vehicleItem.vehiclemodel
                        selectedVehicle.vehicleModelYear = vehicleItem.modelYear ?: 0
                        selectedVehicle.modelId = vehicleItem.modelid
                        selectedVehicle.fuelTypeKey = vehicleItem.fueltype
                        selectedVehicle.fuelTypeId = vehicleItem.fueltypeid
                        selectedVehicle.notes = vehicleItem.notlar
                        selectedVehicle.vehicleOwner = vehicleItem.sahibi
                        selectedVehicle.chassisNo = vehicleItem.sasinumarasi
                        selectedVehicle.trailerId = vehicleItem.trailersensorid
                        selectedVehicle.vehicleGSM = vehicleItem.vehiclephone
                        selectedVehicle.load = vehicleItem.yuk

                        refreshUI()
                    }
                } else {
                    // A server-reported failure shows the body's Error value as text, and the
                    // cached device is left unchanged.
                    Toast.makeText(context,response.body()?.Error?.toString(),Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Mirrors the vehicle request, but sends the picked driver's name together with the plate the
     * device already had.
     */
    private fun requestMappingDevicesDriverItem(node: String, driverItem: DriverItem, plateInfo: String) {

        val apiServiceV4 = Repository.instance().apiServiceV4
        val call = apiServiceV4.mapDevices(Repository.instance().getSessionHeader(),node,driverItem.driver,plateInfo,"","","","")
        disableForm()

        call.enqueue(object: Callback<ArvResponse> {
            override fun onFailure(call: Call<ArvResponse>, t: Throwable) {
                enableForm()
                if (!isAdded) return
                Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<ArvResponse>, response: Response<ArvResponse>?) {
                enableForm()
                // A 401 shows the session message and goes back before the error-body check. The
                // cache is left unchanged.
                if (response!!.code() == 401) {
                    Toast.makeText(context, getString(R.string.session_invalid_message) , Toast.LENGTH_LONG).show()
                    onBackPressed()
                    return
                }
                response.errorBody()?.let {
                    Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
                    return
                }
                val hasError = response.body()?.HasError
                hasError!!
                if (!hasError) {
                    Toast.makeText(context, getString(R.string.matching_succeed), Toast.LENGTH_SHORT).show()
                    val selectedDevice = VelbevexWorld.getInstance().getDeviceByNode(node)
                    if (selectedDevice != null) {
                        // A missing driver id is stored as 0.
                        selectedDevice.driverId = driverItem.id ?: 0
                        selectedDevice.driver = driverItem.driver
                        // The plate is written back from plateInfo, so a device whose plate was
                        // null now holds the empty string that was sent.
                        selectedDevice.licensePlate = plateInfo
                        selectedDevice.address = driverItem.adres
                        selectedDevice.driverCardId = driverItem.cardid
                        selectedDevice.driverEmail = driverItem.email
                        selectedDevice.driverGSM = driverItem.gsm1
                        selectedDevice.driverIdentityNo = driverItem.identitynumber
                        selectedDevice.driverPhone = driverItem.phone
                        selectedDevice.driverPersonlerNo = driverItem.sicilno
                        selectedDevice.imageName = driverItem.imagename

                        refreshUI()
                    }
                } else {
                    Toast.makeText(context,response?.body()?.Error?.toString(),Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Does nothing when the node is no longer known to VelbevexWorld, which leaves the last shown
     * values on screen.
     */
    private fun refreshUI() {
        // Looks the device up again by nodeId instead of reading the device field. This redraws
        // from whatever object the singleton currently holds for that node.
        val arvDevice = VelbevexWorld.getInstance().getDeviceByNode(nodeId)
        if (arvDevice != null) {
            deviceDetailCategoryView.assignValues(arvDevice)
            vehicleCategoryView.assignValues(arvDevice)
            driverCategoryView.assignValues(arvDevice)
        }
    }

    companion object {

        /**
         * The same constant is used to write the argument in newInstance and to read it in
         * onCreate, so the key's value only has to match itself.
         */
        const val EXTRA_NODE_ID = "position"

        /**
         * The only place the node id is put into the arguments. A fragment built another way gets
         * an empty nodeId and falls into the failed-lookup path in onCreate.
         */
        fun newInstance(nodeId: String): Fragment {
            val args = Bundle()
            val fragment = DeviceDetailFragment()
            args.putString(EXTRA_NODE_ID, nodeId)
            fragment.arguments = args

            return fragment
        }
    }

}
