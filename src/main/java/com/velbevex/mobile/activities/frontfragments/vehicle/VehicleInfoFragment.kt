/*
 * Shows details of the vehicle selected on the main map. On view creation it takes the map's
 * selected object, finds its device, centers the map, wires the buttons and fills a label-to-value
 * list. It also requests daily statistics from the server for a period chosen in a spinner. The
 * list is held in mProperties, which setValues clears and refills. It is rebuilt when the
 * daily-info response arrives, and whenever the world reports a change to the selected device
 * between onStart and onStop. onDestroy clears the map object's selection and restores its icon
 * and the frame background.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velbevex.arventosdk.models.ArvLocation
import com.velbevex.arventosdk.models.ArvMapObject
import com.velbevex.mobile.R
import com.velbevex.mobile.adapters.VehicleInfoRecyclerAdapter
import com.velbevex.mobile.crashlog.ArvCrashLogger
import com.velbevex.mobile.models.serverresponses.devices.DailyInfoResponse
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.usercontrols.FrontFragmentBase
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.mobile.utils.Utils
import com.velbevex.world.ArvAlarm
import com.velbevex.world.ArvDevice
import com.velbevex.world.ArvWorldState
import com.velbevex.world.VelbevexWorld
import com.velbevex.world.IVelbevexWorldListener
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Of the world listener callbacks, only onDeviceChanged has a body; onStateChange,
 * onAlarmReceived, onConnectionClosed and onDoubleLogin are empty.
 */
class VehicleInfoFragment: FrontFragmentBase(), IVelbevexWorldListener {

    /**
     * Rows of the info list in insertion order, mapping a localized label to a formatted value.
     * The same map is handed to the adapter in findControls and is refilled in place by setValues.
     */
    private var mProperties: LinkedHashMap<String, String> = LinkedHashMap()
    /**
     * Cleared when a vehicle opens, filled by its daily-info response and read by setValues. The
     * setValues call in setMapFunctions runs before the enqueued request answers, so the response
     * rebuilds the list to show this row.
     */
    private var mFirstIgnitionTime: Date? = null
    /**
     * Created in findControls; setValues dereferences it with !!, so setValues must not run before
     * findControls.
     */
    private var mVehicleInfoAdapter: VehicleInfoRecyclerAdapter? = null
    /**
     * Taken from the main map in setMapFunctions. Its id is the device node used for the device
     * lookup, the daily-info request and the change filter, and onDestroy deselects it.
     */
    private var mSelectedMapObject: ArvMapObject? = null
    /**
     * Looked up once by node in setMapFunctions; every setValues call in this class is given this
     * object, including the one made from onDeviceChanged.
     */
    private var mSelectedArvDevice: ArvDevice? = null

    override fun getTitle(): String {
        return getString(R.string.vehicleMenuBarVehicleInfo)
    }

    override fun getContentView(): Int {
        return R.layout.front_fragment_vehicle_info
    }

    override fun getClassName(): String {
        return this.javaClass.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The world listener is added in onStart and removed in onStop.
        // onDestroy sets this frame back to transparent_white.
        requireActivity().findViewById<View>(R.id.fragment_frame)
            .setBackgroundColor(ContextCompat.getColor(requireContext(), android.R.color.transparent))
        // Runs before the spinner is set up, so the first dailyInfo request uses the duration
        // position already stored in local storage.
        setMapFunctions()

        // Entries come from the hours array resource; what gets stored and sent is the selected
        // entry's position, not its text.
        ArrayAdapter.createFromResource(
            requireContext(),
            R.array.hours,
            R.layout.duration_spinner_item
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.duration_spinner_item)
            // Apply the adapter to the spinner
            view.findViewById<Spinner>(R.id.hoursSpinner).adapter = adapter
        }

        // Restores the stored position before the listener is attached.
        view.findViewById<Spinner>(R.id.hoursSpinner)
            .setSelection(Repository.instance().localDBManager.deviceInfoDuration)
        view.findViewById<Spinner>(R.id.hoursSpinner)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Persists the position, then requests again. dailyInfo sends position + 1, so
                // position 0 sends 1 and position 2 sends 3.
                Repository.instance().localDBManager.deviceInfoDuration = position
                dailyInfo()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Resolves the unit resource to text and defers to the String overload.
     */
    private fun getIncreasedValueTextSpannable(value: Double?, @StringRes unitResourceId: Int): Spannable {
        return getIncreasedValueTextSpannable(value, getString(unitResourceId))
    }

    /**
     * Formats the value with no decimals in the English locale, then passes the whole text, the
     * unit and 0.5f to Utils.increaseText. For 12.6 with unit km the text is 13 km; a null value
     * is shown as 0.
     */
    private fun getIncreasedValueTextSpannable(value: Double?, unitString: String): Spannable {
        return Utils.increaseText(
            String.format(Locale.ENGLISH, "%.0f %s", value ?: 0.0, unitString),
            unitString,
            0.5f
        )
    }

    /**
     * Sends REST request to server to get todays distance and ignition duration information of the device
     */
    private fun dailyInfo() {
        // With no selected object or id there is nothing to request.
        val selectedId = mSelectedMapObject?.id ?: return
        // onResponse and onFailure hide this, only while the fragment UI is active.
        showProgress(getString(R.string.commonLoading))
        // Queries the selected node from midnight today (getStartDate) to now, passing the stored
        // spinner position plus one as the last argument. The call is enqueued, so the callbacks
        // below run later.
        Repository.instance().apiService.getDailyInfo(
            Repository.instance().sessionHeader,
            selectedId,
            Utils.convertDateToString(getStartDate()),
            Utils.convertDateToString(Date()),
            Repository.instance().localDBManager.deviceInfoDuration + 1).enqueue(
            object : Callback<DailyInfoResponse> {
                override fun onResponse(
                    call: Call<DailyInfoResponse>,
                    response: Response<DailyInfoResponse>
                ) {
                    // A response that arrives after the fragment UI became inactive is ignored
                    // entirely, including the hiding of the progress indicator.
                    if (isFragmentUIActive) {
                        if (response.code() == 200 && response.body() != null && response.body()!!.error == null) {
                            val dailyInfoResponse = response.body()!!
                            val dailyInfo = dailyInfoResponse.dailyInfo
                            dailyInfo.let {
                                // A non-null ignitionTimes selects the ignition layout, with four
                                // percentage fields and a visible duration spinner. Otherwise the
                                // normal layout with distance and speeds is shown and the spinner
                                // is hidden.
                                if (it.ignitionTimes != null) {
                                    getView()!!.findViewById<LinearLayout>(R.id.normalInfoContainerView).visibility = View.GONE
                                    getView()!!.findViewById<ConstraintLayout>(R.id.ignitionInfoContainerView).visibility = View.VISIBLE
                                    getView()!!.findViewById<Spinner>(R.id.hoursSpinner).visibility = View.VISIBLE
                                    
                                    it.ignitionTimes?.apply {
                                        getView()!!.findViewById<TextView>(R.id.todayIgnitionTextView).text =
                                            getIncreasedValueTextSpannable(todayIgnition, R.string.percentageChar)
                                        getView()!!.findViewById<TextView>(R.id.todayEngineTextView).text =
                                            getIncreasedValueTextSpannable(todayEngine, R.string.percentageChar)
                                        getView()!!.findViewById<TextView>(R.id.thisMonthIgnitionTextView).text =
                                            getIncreasedValueTextSpannable(thisMonthIgnition, R.string.percentageChar)
                                        getView()!!.findViewById<TextView>(R.id.thisMonthEngineTextView).text =
                                            getIncreasedValueTextSpannable(thisMonthEngine, R.string.percentageChar)
                                    }
                                }
                                else {
                                    getView()!!.findViewById<LinearLayout>(R.id.normalInfoContainerView).visibility = View.VISIBLE
                                    getView()!!.findViewById<ConstraintLayout>(R.id.ignitionInfoContainerView).visibility = View.GONE
                                    getView()!!.findViewById<Spinner>(R.id.hoursSpinner).visibility = View.GONE

                                    // Units come from the world settings' distance converter, so
                                    // the suffixes follow the configured distance and speed units.
                                    getView()!!.findViewById<TextView>(R.id.totalDistanceTextView).text =
                                        getIncreasedValueTextSpannable(it.dailyTrip, VelbevexWorld.getInstance().mSettings.distanceUnitConverter.distanceUnitString)
                                    getView()!!.findViewById<TextView>(R.id.maximumSpeedTextView).text =
                                        getIncreasedValueTextSpannable(it.maxSpeed, VelbevexWorld.getInstance().mSettings.distanceUnitConverter.speedUnitString)
                                    getView()!!.findViewById<TextView>(R.id.averageSpeedTextView).text =
                                        getIncreasedValueTextSpannable(it.averageSpeed, VelbevexWorld.getInstance().mSettings.distanceUnitConverter.speedUnitString)
                                }
                                // Stored, then the list is rebuilt to show the first-ignition row.
                                mFirstIgnitionTime = it.firstIgnitionTime
                                mSelectedArvDevice?.let { device -> setValues(device) }
                            }
                        }
                        else if (response.body() != null && response.body()!!.error != null && response.body()!!.dailyInfo == null) {
                            // Reached only when the body carries an error and no dailyInfo; the
                            // server's error code is mapped to a string resource. Any other
                            // outcome, such as a non-200 code with no body, shows no message.
                            Toast.makeText(
                                activity,
                                getString(Utils.getErrorStringResource(response.body()!!.error!!.code)),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // Runs after both branches, so progress is hidden on success, on a server
                        // error and on any other response, as long as the UI is active.
                        hideProgress()
                    }
                }

                // A network failure is logged. While the fragment UI is active, an error is shown
                // and the progress indicator is hidden; the previous values stay.
                override fun onFailure(call: Call<DailyInfoResponse>, t: Throwable) {
                    // Logging is skipped when the fragment no longer has a context.
                    context?.let { ArvCrashLogger.getCrashLogger(it).log(t.stackTraceToString()) }
                    if (isFragmentUIActive) {
                        Toast.makeText(activity, R.string.commonError, Toast.LENGTH_SHORT).show()
                        hideProgress()
                    }
                }
            })
    }

    /**
     * From Main Map, retrieves selected device and starts function executions on this fragment
     */
    private fun setMapFunctions() {
        // Without a main map nothing is selected, looked up or requested, and the list stays
        // empty.
        if (Repository.instance().mainMap == null) {
            return
        }
        mSelectedMapObject = Repository.instance().mainMap.selectedMapObject
        if (mSelectedMapObject != null) {
            // Focus and selection are set before the id check, so an object with a null id is
            // still marked selected when the fragment backs out.
            mSelectedMapObject!!.setFocused(true)
            mSelectedMapObject!!.setSelected(true)
        }
        if (mSelectedMapObject == null || mSelectedMapObject!!.id == null) {
            // Calls this fragment's onClick with the back button view after 200 ms, while the
            // error toast shows at once.
            Handler().postDelayed({
                onClick(getView()?.findViewById<Button>(R.id.back_button))
            }, 200)
            Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
            return
        }
        mSelectedArvDevice = VelbevexWorld.getInstance().getDeviceByNode(mSelectedMapObject!!.id)
        if (mSelectedArvDevice != null) {
            // The icon is rebuilt with the object's selection flag, which is true at this point.
            mSelectedMapObject!!.setImage(
                Repository.instance().iconManager.createIconImage(
                    mSelectedArvDevice,
                    mSelectedMapObject!!.isSelected
                )
            )

            Repository.instance().mainMap.hideMapObjectInfoWindow()

            // go to location
            val newMapCenter = ArvLocation()
            newMapCenter.setCoordinate(mSelectedMapObject!!.latitude, mSelectedMapObject!!.longitude)
            // Both coordinates must be non-zero for the map to recenter at zoom 15. For example,
            // 41.0 and 0.0 leave the map where it is and show the no-location image instead.
            if (newMapCenter.latitude != 0.0 && newMapCenter.longitude != 0.0) {
                Repository.instance().mainMap.setMapCenter(newMapCenter, 15, true)
            } else {
                getView()!!.findViewById<ImageView>(R.id.noLocationImageView).visibility = View.VISIBLE
            }

            // Order matters here. findControls creates the adapter that setValues uses.
            // mFirstIgnitionTime is cleared before the new request so that a previously stored
            // value is not listed.
            findControls(mSelectedArvDevice!!)
            mFirstIgnitionTime = null
            dailyInfo()
            setValues(mSelectedArvDevice!!)
        } else {
            Toast.makeText(getContext(), R.string.commonError, Toast.LENGTH_SHORT).show()
            ArvCrashLogger.getCrashLogger(getContext()!!)
                .logException(Exception("VehicleInfoFragment -> Handled Exception: mSelectedArvDevice is null!"))
            // Backs out at once, unlike the delayed path above.
            mBackButton.performClick()
        }
    }

    /**
     * Binds the list adapter, header text and click handlers for the given device, then starts the
     * DVR check. It uses getView()!! throughout, so it must run only after the view exists.
     */
    private fun findControls(selectedDevice: ArvDevice) {
        // recycler view for vehicle info
        getView()!!.findViewById<RecyclerView>(R.id.vehicleInfoRecyclerView).layoutManager =
            LinearLayoutManager(getActivity())
        mVehicleInfoAdapter = VehicleInfoRecyclerAdapter(mProperties)
        getView()!!.findViewById<RecyclerView>(R.id.vehicleInfoRecyclerView).adapter = mVehicleInfoAdapter

        // Header text is the driver and plate joined by a dash, or either one alone if the other
        // is null or empty, or the node when both are. For example, driver D1 with plate P1 gives
        // D1-P1, and plate P1 alone gives P1.
        var driverNode = ""
        if (!selectedDevice.driver.isNullOrEmpty()) {
            driverNode += selectedDevice.driver
        }
        if (!selectedDevice.licensePlate.isNullOrEmpty()) {
            if (driverNode.isNotEmpty())
                driverNode += "-"
            driverNode += selectedDevice.licensePlate
        }
        if (driverNode.isEmpty()) {
            driverNode = selectedDevice.node
        }
        getView()!!.findViewById<TextView>(R.id.deviceIdentifierTextView).text = driverNode

        // click events
        getView()!!.findViewById<View>(R.id.transparentViewTouchable)
            .setOnClickListener(CloseMenuClickListener)

        // The call icon is only ever made visible here; with a null phone number it keeps the
        // visibility set by the layout and gets no listener.
        if (selectedDevice.driverPhone != null) {
            getView()!!.findViewById<ImageView>(R.id.callDriverImageView)
                .visibility = View.VISIBLE
            getView()!!.findViewById<ImageView>(R.id.callDriverImageView)
                .setOnClickListener(
                    CallDriverClickListener(
                        selectedDevice.driverPhone,
                        this
                    )
                )
        }

        // Only devices whose type equals 13 show connectTruckInfoLayout.
        getView()!!.findViewById<LinearLayout>(R.id.connectTruckInfoLayout).visibility = if (selectedDevice.type == 13) View.VISIBLE else View.GONE

        // fetch current location element
        getView()!!.findViewById<ImageButton>(R.id.fetchCurrentLocationImageButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsLogger.getInstance().logEvent("Vehicle Info Screen", "Request current location clicked")
                    // The device is looked up again by the map object's id at click time rather
                    // than taken from selectedDevice. The toast follows the call without waiting
                    // for a result.
                    VelbevexWorld.getInstance().fetchLocationOfDevice(VelbevexWorld.getInstance().getDeviceByNode(mSelectedMapObject!!.id))
                    Toast.makeText(activity, getString(R.string.currentLocationRequested),
                        Toast.LENGTH_SHORT).show()
                }
            })

        // goto location on Google Maps
        getView()!!.findViewById<ImageButton>(R.id.gotoDeviceLocationImageButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsLogger.getInstance().logEvent("Vehicle Info Screen", "Routing clicked")
                    // Reads the map object's latitude and longitude when clicked.
                    Repository.instance().gotoLocationOnGoogleMap(mSelectedMapObject!!.latitude, mSelectedMapObject!!.longitude, activity)
                }
            })

        checkDvr(selectedDevice)
    }

    private fun checkDvr(selectedDevice: ArvDevice) {
        // Returns when there is no view, or no DVR button in it; nothing is requested then.
        if (getView()?.findViewById<ConstraintLayout>(R.id.dvrDirectionButton) == null)
            return

        // With no DVR serial the button is hidden. With one, the button and its progress bar are
        // shown while the status is fetched. The button gets its click listener only later, from
        // DvrStatusCallback, and only when the device is found and has an SD card.
        if (selectedDevice.dvrSn == null) {
            getView()!!.findViewById<ConstraintLayout>(R.id.dvrDirectionButton).visibility =
                View.GONE
        } else {
            getView()!!.findViewById<ConstraintLayout>(R.id.dvrDirectionButton).visibility =
                View.VISIBLE

            getView()!!.findViewById<ProgressBar>(R.id.dvrProgressBar).visibility = View.VISIBLE

            Repository.instance().getDvrDeviceStatus(selectedDevice.dvrSn, DvrStatusCallback(this))
        }
    }

    /**
     * Rebuilds the whole list from the device: it clears mProperties, adds rows in display order
     * and notifies the adapter. Speed, total distance, the three durations and altitude are always
     * present; the other rows depend on the null or zero checks below.
     */
    private fun setValues(arvDevice: ArvDevice) {
        mProperties.clear()
        if (arvDevice.date != null) {
            mProperties[getString(R.string.vehicleInfoDate)] =
                Utils.convertDateToLongStringWithDay(arvDevice.date)
        }
        if (arvDevice.address != null) {
            mProperties[getString(R.string.vehicleInfoAddress)] = arvDevice.address
        }
        // DecimalFormat ##.# keeps at most one fraction digit; for example, a speed of 12.34 shows
        // as 12.3 followed by the speed unit.
        mProperties[getString(R.string.commonSpeed)] =
            String.format("%s %s", DecimalFormat("##.#").format(arvDevice.speed),
                VelbevexWorld.getInstance().mSettings.distanceUnitConverter.speedUnitString)
        mProperties[getString(R.string.vehicleInfoTotalDistance)] =
            String.format("%s %s", DecimalFormat("##.#").format(arvDevice.odometer),
                VelbevexWorld.getInstance().mSettings.distanceUnitConverter.distanceUnitString)
        // Both rows appear only when both values are non-zero. A zero in either omits them.
        if (arvDevice.latitude != 0.0 && arvDevice.longitude != 0.0) {
            mProperties[getString(R.string.deviceLabelLatitude)] =
                String.format("%.6f", arvDevice.latitude)
            mProperties[getString(R.string.deviceLabelLongtitude)] =
                String.format("%.6f", arvDevice.longitude)
        }
        if (mFirstIgnitionTime != null) {
            mProperties[getString(R.string.columnFirstIgnitionDT)] =
                String.format("%s", Utils.convertDateToLongString(mFirstIgnitionTime))
        }

        mProperties[getString(R.string.vehicleHistoryGridTitleIgnitionTime)] =
            Utils.getDurationText(arvDevice.deviceIgnition)
        mProperties[getString(R.string.deviceLabelIdlingDuration)] =
            Utils.getDurationText(arvDevice.deviceIdling)
        mProperties[getString(R.string.vehicleHistoryGridTitleStandStill)] =
            Utils.getDurationText(arvDevice.standStill)
        mProperties[getString(R.string.reportColumnAltitude)] =
            String.format("%s %s", arvDevice.altitude, getString(R.string.unitMeter))

        if (arvDevice.scDriver != null) {
            mProperties[getString(R.string.deviceLabelDriverIdentificationUnit)] =
                String.format("%s", arvDevice.scDriver)
        }
        // CAN bus rows appear only for values above zero, so a reading of exactly 0 gets no row.
        if (arvDevice.pedalPosition > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusPedalPosition)] =
                String.format("%s %s", arvDevice.pedalPosition, "%")
        }
        if (arvDevice.canbusSpeed > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusSpeed)] =
                String.format("%s %s", DecimalFormat("##.#").format(arvDevice.canbusSpeed),
                    VelbevexWorld.getInstance().mSettings.distanceUnitConverter.speedUnitString)
        }
        if (arvDevice.finalFuelLevel > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusFuelLevelPercent)] =
                String.format("%s %s", arvDevice.finalFuelLevel, "%")
        }
        if (arvDevice.engineSpeed > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusEngineSpeed)] =
                String.format("%s", arvDevice.engineSpeed)
        }
        if (arvDevice.totalEngineHours > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusTotalEngineHours)] =
                String.format("%s %s", arvDevice.totalEngineHours, getString(R.string.unitHour))
        }
        if (arvDevice.canbusOdometer > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusOdometer)] =
                String.format("%s", DecimalFormat("##.#").format(arvDevice.canbusOdometer))
        }
        if (arvDevice.engineCoolantTemperature > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusEngineCoolantTemperature)] =
                String.format("%s %s", arvDevice.engineCoolantTemperature, "℃")
        }
        if (arvDevice.instantFuelRate > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusInstantFuelRate)] =
                String.format("%s", arvDevice.instantFuelRate)
        }
        if (arvDevice.totalFuelUsed > 0) {
            mProperties[getString(R.string.vehicleInfoCanbusTotalFuelUsed)] =
                String.format("%s", arvDevice.totalFuelUsed)
        }

        // Temperature rows test for null instead, so a sensor reading of 0 still gets a row.
        if (arvDevice.temperatureSensor1 != null) {
            mProperties[getString(R.string.deviceLabelTemperature_Sensor1)] =
                String.format("%s %s", arvDevice.temperatureSensor1, "℃")
        }
        if (arvDevice.temperatureSensor2 != null) {
            mProperties[getString(R.string.deviceLabelTemperature_Sensor2)] =
                String.format("%s %s", arvDevice.temperatureSensor2, "℃")
        }
        if (arvDevice.temperatureSensor3 != null) {
            mProperties[getString(R.string.deviceLabelTemperature_Sensor3)] =
                String.format("%s %s", arvDevice.temperatureSensor3, "℃")
        }
        if (arvDevice.temperatureSensor4 != null) {
            mProperties[getString(R.string.deviceLabelTemperature_Sensor4)] =
                String.format("%s %s", arvDevice.temperatureSensor4, "℃")
        }

        // Refreshes the whole list, since any row may have been added or removed.
        mVehicleInfoAdapter!!.notifyDataSetChanged()
    }

    /*
    * Returns 00:00 midnight date
    * */
    private fun getStartDate(): Date {
        // Uses the device's default time zone; for example, at 14:35:20 it yields today at
        // 00:00:00.
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar.time
    }

    override fun onStateChange(state: ArvWorldState) {
    }

    /**
     * Ignores events for other devices by comparing the event's node with the selected map
     * object's id. Posting to the main looper keeps the list and view updates on the UI thread,
     * whichever thread calls this method.
     */
    override fun onDeviceChanged(arvDevice: ArvDevice?) {
        if (mSelectedMapObject == null || arvDevice == null || arvDevice.node != mSelectedMapObject!!.id) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            try {
                if (mSelectedArvDevice != null) {
                    // Rebuilds from mSelectedArvDevice, not from the arvDevice argument.
                    setValues(mSelectedArvDevice!!)
                }
            } catch (e: Exception) {
                // An exception during the rebuild is caught and logged with the changed device's
                // nodeId, but only while a context is attached.
                if (context != null) {
                    ArvCrashLogger.getCrashLogger(context!!).log("Vehicle Info Fragment String error device:" + (if (arvDevice != null) arvDevice.nodeId else "node not found"));
                }
            }
        }
    }

    override fun onAlarmReceived(alarm: ArvAlarm) {
    }

    override fun onConnectionClosed() {
    }

    override fun onDoubleLogin(ip: String) {
    }

    override fun onStart() {
        super.onStart()
        VelbevexWorld.getInstance().addListener(this)
    }

    override fun onStop() {
        super.onStop()
        VelbevexWorld.getInstance().removeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // If any step throws, for example when no map object was ever selected, the remaining
        // steps are skipped and a single line is logged.
        try {
            // Reverses what setMapFunctions set: deselects the object, then rebuilds its icon with
            // the selection flag now false.
            mSelectedMapObject!!.setFocused(false)
            mSelectedMapObject!!.setSelected(false)
            mSelectedMapObject!!.setImage(
                Repository.instance().iconManager.createIconImage(
                    VelbevexWorld.getInstance().getDeviceByNode(
                        mSelectedMapObject!!.id
                    ), mSelectedMapObject!!.isSelected
                )
            )

            requireActivity().findViewById<View>(R.id.fragment_frame)
                .setBackgroundColor(resources.getColor(R.color.transparent_white))
        } catch (e: Exception) {
            ArvCrashLogger.getCrashLogger(context!!).log("VehicleInfoFragment on destroy error")
        }
    }
}
