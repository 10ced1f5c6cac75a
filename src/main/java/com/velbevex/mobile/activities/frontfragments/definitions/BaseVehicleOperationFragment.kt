/*
 * Drives a vehicle definition form. On view creation it binds the widgets, fills a model-year
 * spinner and requests the brand and vehicle-class lists. Picking a brand requests its models, and
 * picking a model requests its fuel types, so the spinners fill in a cascade. Each list response
 * is kept in a field that also backs its spinner's adapter, and is used to preselect the entry
 * matching `device`. Saving checks the plate and vehicle class, builds a request from the widgets,
 * sends it, and on success copies the returned record into `device` before calling
 * onDeviceSpecificationSaved. Every network callback returns early once the fragment is no longer
 * visible.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.widget.NestedScrollView

import com.velbevex.mobile.R
import com.velbevex.mobile.models.lists.brandlist.BrandItem
import com.velbevex.mobile.models.lists.brandlist.BrandListResponseModel
import com.velbevex.mobile.models.lists.brandlist.BrandListReuestModel
import com.velbevex.mobile.models.lists.fueltypelist.FuelTypeItem
import com.velbevex.mobile.models.lists.fueltypelist.FuelTypeRequestModel
import com.velbevex.mobile.models.lists.fueltypelist.FuelTypeResponseModel
import com.velbevex.mobile.models.lists.modellist.ModelItem
import com.velbevex.mobile.models.lists.modellist.VehicleModelRequestModel
import com.velbevex.mobile.models.lists.modellist.VehicleModelResponseModel
import com.velbevex.mobile.models.lists.vehicleclasslist.VehicleClassItem
import com.velbevex.mobile.models.lists.vehicleclasslist.VehicleClassRequestModel
import com.velbevex.mobile.models.lists.vehicleclasslist.VehicleClassResponseModel
import com.velbevex.mobile.models.plate.request.DefinePlateRequestModel
import com.velbevex.mobile.models.plate.response.DefinePlateResponseModel
import com.velbevex.mobile.models.plate.response.Record
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.mobile.utils.EditTextUtils
import com.velbevex.world.ArvDevice
import com.google.gson.Gson

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Subclasses supply the saved and failed handlers and may set `device`. Setting it before
 * onCreateView lets initYears and the list callbacks preselect its values. The fragment registers
 * itself as the item-selected listener on every spinner, but only brand and model changes trigger
 * further requests.
 */
abstract class BaseVehicleOperationFragment : BaseDefinitionFragment(), AdapterView.OnItemSelectedListener {
    /**
     * Each of these four fields holds the last successful list response. Its `data` list is also
     * the adapter data, so a spinner position indexes the same element in the list.
     */
    var brandListResponseModel: BrandListResponseModel? = null
    var vehicleModelResponseModel: VehicleModelResponseModel? = null
    var fuelTypeResponseModel: FuelTypeResponseModel? = null
    var vehicleClassResponseModel: VehicleClassResponseModel? = null

    lateinit var scrollView: NestedScrollView
    lateinit var spinnerBrands: AppCompatSpinner
    lateinit var spinnerModels: AppCompatSpinner
    lateinit var spinnerYears: AppCompatSpinner
    lateinit var spinnerFuelType: AppCompatSpinner
    lateinit var editTextPlate: EditText
    lateinit var editTextChassisNo: EditText
    lateinit var editTextVehicleGSMNo: EditText
    lateinit var editTextOwner: EditText
    lateinit var editTextNotes: EditText
    lateinit var editTextLoad: EditText
    lateinit var spinnerVehicleClass: AppCompatSpinner
    lateinit var editTextEngineCapacity: EditText
    lateinit var editTextDorseSensorId: EditText
    lateinit var editTextVehicleType: EditText
    lateinit var buttonSave: Button
    /**
     * This is the vehicle being edited. When it is null nothing is preselected, the request
     * carries no vehicle identifiers, and setDevice writes nothing, so onDeviceSpecificationSaved
     * then receives null.
     */
    protected var device: ArvDevice? = null
    abstract fun onDeviceSpecificationSaved(device: ArvDevice?)
    /**
     * The message may be null when the response has no body or no Error object.
     */
    abstract fun onDeviceSpecificationFailed(errorMessage: String?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This changes the mode of the whole activity window, which is why onDestroy sets a mode
        // again. With pan, the keyboard shifts the window instead of resizing it.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The superclass must return an inflated root; `!!` throws otherwise. initUI has to run
        // before initYears and the list requests, because those use the lateinit spinners.
        val root: View = super.onCreateView(inflater, container, savedInstanceState)!!
        initUI(root)
        initYears()
        getBrandList()
        getVehicleClassList()
        return root
    }

    override fun onDestroy() {
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onDestroy()
    }

    /**
     * Selection changes made by setBrand and setModel also arrive here, because the listener is
     * attached before they call setSelection. That is how the cascade reaches the device's model
     * and fuel type. Selections on the year, fuel-type and vehicle-class spinners match neither
     * branch and are ignored.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.spinnerBrands -> {
                // The position indexes `brandListResponseModel.data` directly because the adapter
                // was built from that same list. The `!!` throws if that list or its element is
                // missing.
                getModelList(brandListResponseModel?.data?.get(position)?.id!!)
            }
            R.id.spinnerModels -> {
                getFuelTypeList(vehicleModelResponseModel?.data?.get(position)?.id!!)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    private fun initUI(root: View) {
        buttonSave = root.findViewById(R.id.buttonSave)
        scrollView = root.findViewById(R.id.scrollViewDefinePlate)
        spinnerFuelType = root.findViewById(R.id.spinnerFuelType)
        spinnerYears = root.findViewById(R.id.spinnerYears)
        spinnerModels = root.findViewById(R.id.spinnerModels)
        spinnerBrands = root.findViewById(R.id.spinnerBrands)
        editTextPlate = root.findViewById(R.id.editTextPlate)
        editTextChassisNo = root.findViewById(R.id.editTextChassisNo)
        editTextVehicleGSMNo = root.findViewById(R.id.editTextVehicleGSMNo)
        editTextOwner = root.findViewById(R.id.editTextOwner)
        editTextLoad = root.findViewById(R.id.editTextLoad)
        spinnerVehicleClass = root.findViewById(R.id.spinnerVehicleClass)
        editTextEngineCapacity = root.findViewById(R.id.editTextEngineCapacity)
        editTextDorseSensorId = root.findViewById(R.id.editTextDorseSensorId)
        editTextVehicleType = root.findViewById(R.id.editTextVehicleType)
        editTextNotes = root.findViewById(R.id.editTextNotes)
        // The listener returns true only for the Done action, which consumes it. Any other editor
        // action falls through to default handling.
        editTextVehicleType.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? -> checkAction(actionId) }
        buttonSave.setOnClickListener { performUpdate() }
    }

    /**
     * The order of checks matters. An empty plate stops the save with a field error before
     * anything else runs. The request getter then may return null and highlight the vehicle-class
     * spinner. Only after both pass is the form disabled, and each callback re-enables it if the
     * fragment is still visible.
     */
    private fun performUpdate() {
        if (editTextPlate.text.toString().isEmpty()) {
            editTextPlate.requestFocus()
            editTextPlate.error = getString(R.string.emptyFieldMessage)
            return
        }
        val requestModel = definePlateRequestModel ?: return
        AnalyticsLogger.getInstance().logEvent("Definitions Add Vehicle Screen", "Save Vehicle Clicked")
        disableForm()
        val call = Repository.instance().apiServiceV4.definePlate(Repository.instance().sessionHeader, requestModel)
        call.enqueue(object : Callback<DefinePlateResponseModel?> {
            override fun onResponse(call: Call<DefinePlateResponseModel?>, response: Response<DefinePlateResponseModel?>) {
                if (!isVisible) return
                enableForm()
                // `!= false` sends a missing body or a null HasError down the error path. For
                // example, a null body gives null != false, which is true, so
                // onDeviceSpecificationFailed receives a null message.
                if (response.body()?.HasError != false) {
                    var message: String? = null
                    // Error status 101 is shown as the plate-already-exists string. Any other
                    // error passes the server's own message through.
                    if (response.body()?.Error != null && response.body()?.Error?.status == 101) {
                        message = getString(R.string.licensePlateAlreadyExist)
                    } else if (response.body()?.Error != null) {
                        message = response.body()?.Error?.message
                    }
                    onDeviceSpecificationFailed(message)
                } else {
                    Toast.makeText(context, getString(R.string.add_update_vehicle_succeed), Toast.LENGTH_SHORT).show()
                    // A success response must carry a record, because `!!` throws on null.
                    setDevice(response.body()?.record!!)
                    onDeviceSpecificationSaved(device)
                }
            }

            override fun onFailure(call: Call<DefinePlateResponseModel?>, t: Throwable) {
                if (!isVisible) return
                enableForm()
                Toast.makeText(context, t.localizedMessage, Toast.LENGTH_SHORT).show()
                onDeviceSpecificationFailed(t.localizedMessage)
            }
        })
    }

    /**
     * This updates the existing `device` in place rather than creating one. A missing model year
     * becomes 0, which setYear reads as "no year". fuelTypeKey is taken from the fuel spinner's
     * current item, not from the record.
     */
    private fun setDevice(record: Record) {
        device?.licensePlate = record.licensePlate
        device?.brandId = record.brandId
        device?.brandName = record.brand
        device?.modelId = record.modelid
        device?.modelName = record.model
        device?.vehicleModelYear = record.modelYear ?: 0
        device?.fuelTypeId = record.fuelTypeId
        device?.fuelTypeKey = (spinnerFuelType.selectedItem as FuelTypeItem).name
        device?.chassisNo = record.chassis
        device?.vehicleGSM = record.gsm
        device?.vehicleOwner = record.owner
        device?.load = record.load
        device?.vehicleClass = record.vehicleClass
        device?.notes = record.notes
        device?.vehicleClassId = record.vehicleClassId
    }

    /**
     * The getter rebuilds the request from the current widget state on every access. It has a side
     * effect when the vehicle-class placeholder is selected: it scrolls to the bottom, turns the
     * spinner text red and returns null, which cancels the save.
     */
    private val definePlateRequestModel: DefinePlateRequestModel?
        get() {
            // The first entry is the "select vehicle class" placeholder
            if (spinnerVehicleClass.selectedItemPosition == 0) {
                scrollView.fullScroll(View.FOCUS_DOWN)
                (spinnerVehicleClass.selectedView as TextView).setTextColor(Color.RED)
                return null
            }
            val definePlateRequestModel = DefinePlateRequestModel()
            definePlateRequestModel.username = Repository.instance().username
            // When editing, `vehicle` and `currentVehicle` both get the device's stored plate,
            // while `licensePlate` gets the edited text. vehicleId must be non-null for any
            // existing device.
            device?.let {
                definePlateRequestModel.currentVehicle = it.licensePlate
                definePlateRequestModel.vehicle = it.licensePlate
                definePlateRequestModel.node = it.node
                definePlateRequestModel.vehicleId = it.vehicleId!!.toInt()
            }
            definePlateRequestModel.usergroupId = Repository.instance().localDBManager.userGroupId
            definePlateRequestModel.userGroup = Repository.instance().localDBManager.userGroup
            // getTextDefaultNull is used for every free-text field here.
            definePlateRequestModel.licensePlate = EditTextUtils.getTextDefaultNull(editTextPlate)
            // These casts need the brand, model and fuel spinners to have adapters with a selected
            // item. So saving depends on all three lists having loaded.
            definePlateRequestModel.brand = (spinnerBrands.selectedItem as BrandItem).name
            definePlateRequestModel.brandId = (spinnerBrands.selectedItem as BrandItem).id
            definePlateRequestModel.model = (spinnerModels.selectedItem as ModelItem).name
            definePlateRequestModel.modelId = (spinnerModels.selectedItem as ModelItem).id
            // Position 0 is the year placeholder and maps to null. Any other position parses its
            // label, so "2015" becomes 2015.
            definePlateRequestModel.modelYear = if (spinnerYears.selectedItemPosition == 0) null else (spinnerYears.selectedItem as String).toInt()
            definePlateRequestModel.fuelTypeId = (spinnerFuelType.selectedItem as FuelTypeItem).id
            definePlateRequestModel.vehicleClassId = (spinnerVehicleClass.selectedItem as VehicleClassItem).vehicleassettypeid
            definePlateRequestModel.chassisNo = EditTextUtils.getTextDefaultNull(editTextChassisNo)
            definePlateRequestModel.gsm = EditTextUtils.getTextDefaultNull(editTextVehicleGSMNo)
            definePlateRequestModel.owner = EditTextUtils.getTextDefaultNull(editTextOwner)
            definePlateRequestModel.notes = EditTextUtils.getTextDefaultNull(editTextNotes)
            definePlateRequestModel.load = EditTextUtils.getTextDefaultNull(editTextLoad)
            // vehicleClass carries the same vehicleassettypeid as vehicleClassId, converted to a
            // string.
            definePlateRequestModel.vehicleClass = (spinnerVehicleClass.selectedItem as VehicleClassItem).vehicleassettypeid.toString()
            return definePlateRequestModel
        }

    /**
     * The request body is a string resource formatted with the username and parsed by Gson into
     * the request model. A 401 shows the session message and navigates back. Other non-2xx codes
     * show a generic error. Otherwise the HasError flag decides between filling the spinner and
     * showing the server error.
     */
    private fun getVehicleClassList() {
        val call = Repository.instance().apiServiceV4.getVehicleClasses(
            Repository.instance().sessionHeader, Gson().fromJson(
                getString(R.string.vehicleClassListBody, Repository.instance().username),
                VehicleClassRequestModel::class.java
            )
        )
        call.enqueue(object : Callback<VehicleClassResponseModel?> {
            override fun onResponse(call: Call<VehicleClassResponseModel?>, response: Response<VehicleClassResponseModel?>?) {
                if (!isVisible) return
                // A non-null errorBody marks a non-2xx response, which, other than 401, ends with a
                // generic error toast.
                if (response?.errorBody() != null && response?.code() != 401) {
                    Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
                } else {
                    if (response?.code() == 401) {
                        Toast.makeText(context, getString(R.string.session_invalid_message), Toast.LENGTH_LONG).show()
                        onBackPressed()
                        return
                    }
                    if (!response?.body()?.HasError!!) {
                        vehicleClassResponseModel = response.body()
                        // Placeholder entry shown before a vehicle class is chosen
                        (vehicleClassResponseModel?.data as ArrayList<VehicleClassItem>).add(0, VehicleClassItem(0, 0, getString(R.string.vehicle_class)))
                        spinnerVehicleClass.onItemSelectedListener = this@BaseVehicleOperationFragment
                        spinnerVehicleClass.adapter = ArrayAdapter(
                            requireContext(), android.R.layout.simple_spinner_item,
                            response.body()?.data!!
                        )
                        // The spinner is enabled only after its list arrives.
                        spinnerVehicleClass.isEnabled = true
                        // This runs after the adapter is set, because setSelection positions refer
                        // to the new list.
                        setVehicleClass()
                    } else {
                        Toast.makeText(context, response.body()?.Error.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<VehicleClassResponseModel?>, t: Throwable) {
                if (!isVisible) return
                Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The request body is a fixed string resource. Errors follow the same 401 and non-2xx handling
     * as the vehicle-class request. Unlike the class list, no placeholder is inserted, so position
     * 0 is a real brand.
     */
    private fun getBrandList() {
        val call = Repository.instance().apiServiceV4.getBrands(
            Repository.instance().sessionHeader, Gson().fromJson(
                getString(R.string.brandBody),
                BrandListReuestModel::class.java
            )
        )
        call.enqueue(object : Callback<BrandListResponseModel?> {
            override fun onResponse(call: Call<BrandListResponseModel?>, response: Response<BrandListResponseModel?>?) {
                if (!isVisible) return
                if (response?.errorBody() != null && response?.code() != 401) {
                    Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
                } else {
                    if (response?.code() == 401) {
                        Toast.makeText(context, getString(R.string.session_invalid_message), Toast.LENGTH_LONG).show()
                        onBackPressed()
                        return
                    }
                    if (!response?.body()?.HasError!!) {
                        brandListResponseModel = response.body()
                        spinnerBrands.onItemSelectedListener = this@BaseVehicleOperationFragment
                        spinnerBrands.adapter = ArrayAdapter(
                            requireContext(), android.R.layout.simple_spinner_item,
                            response.body()?.data!!
                        )
                        spinnerBrands.isEnabled = true
                        setBrand()
                    } else {
                        Toast.makeText(context, response.body()?.Error.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onFailure(call: Call<BrandListResponseModel?>, t: Throwable) {
                if (!isVisible) return
                Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setBrand() {
        // This returns early when there is no device or it has no brandId, leaving the default
        // position. Otherwise the first brand with a matching id is selected.
        device?.brandId ?: return
        for (i in 0 until brandListResponseModel?.data?.size!!) {
            val brandItem = brandListResponseModel?.data?.get(i)
            if (brandItem?.id == device?.brandId) {
                spinnerBrands.setSelection(i)
                break
            }
        }
    }

    /**
     * This has no early return. With a null device, each item's id is compared with null.
     */
    private fun setVehicleClass() {
        for (i in 0 until vehicleClassResponseModel?.data?.size!!) {
            val classItem = vehicleClassResponseModel?.data?.get(i)
            if (classItem?.vehicleassettypeid == device?.vehicleClassId) {
                spinnerVehicleClass.setSelection(i)
                break
            }
        }
    }

    /**
     * The brand id is substituted into the body template with String.format. This handler checks
     * only for a null body and has no separate 401 or errorBody handling, unlike the brand and
     * class requests.
     */
    private fun getModelList(brandId: Int) {
        val call = Repository.instance().apiServiceV4.getModels(Repository.instance().sessionHeader, Gson()
            .fromJson(String.format(getString(R.string.vehicleModelBody), brandId), VehicleModelRequestModel::class.java))
        call.enqueue(object : Callback<VehicleModelResponseModel?> {
            override fun onResponse(call: Call<VehicleModelResponseModel?>, response: Response<VehicleModelResponseModel?>?) {
                if (!isVisible) return
                if (response?.body() == null) {
                    Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!response?.body()?.HasError!!) {
                    vehicleModelResponseModel = response.body()
                    spinnerModels.onItemSelectedListener = this@BaseVehicleOperationFragment
                    spinnerModels.adapter = ArrayAdapter(
                        requireContext(), android.R.layout.simple_spinner_item,
                        response.body()?.data!!
                    )
                    spinnerModels.isEnabled = true
                    setModel()
                } else {
                    Toast.makeText(context, response.body()?.Error.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<VehicleModelResponseModel?>, t: Throwable) {
                if (!isVisible) return
                Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setModel() {
        // The first model whose id equals the device's modelId is selected. With no match, the
        // adapter's default position is kept.
        for (i in 0 until vehicleModelResponseModel?.data?.size!!) {
            val modelItem = vehicleModelResponseModel?.data?.get(i)
            if (modelItem?.id == device?.modelId) {
                spinnerModels.setSelection(i)
                break
            }
        }
    }

    /**
     * The list is a placeholder followed by 80 years counting down from the current one. If the
     * current year is Y, index 1 is Y, index 2 is Y-1, and index 80 is Y-79.
     */
    private fun initYears() {
        val currentYear = Calendar.getInstance()[Calendar.YEAR]
        val years = ArrayList<String>()
        years.add(getString(R.string.selectModelYear))
        for (i in 0..79) years.add((currentYear - i).toString())
        // onItemSelected has no branch for this spinner, so year changes trigger nothing.
        spinnerYears.onItemSelectedListener = this
        spinnerYears.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, years)
        setYear()
    }

    private fun setYear() {
        // A null device or a year of 0 selects the placeholder. A stored year outside the 80-year
        // range finds no match and leaves the selection unchanged.
        if (device == null || device?.vehicleModelYear == 0) spinnerYears.setSelection(0) else {
            // Index 0 is the "select model year" placeholder
            for (i in 1 until spinnerYears.adapter.count) {
                if ((spinnerYears.adapter.getItem(i) as String).toInt() == device?.vehicleModelYear) {
                    spinnerYears.setSelection(i)
                    break
                }
            }
        }
    }

    /**
     * The model id is substituted into the fuel-type body template. The save button becomes
     * visible as soon as any response arrives, even an empty or error one, but not on a network
     * failure.
     */
    private fun getFuelTypeList(modelId: Int) {
        val call = Repository.instance().apiServiceV4.getFuelTypes(
            Repository.instance().sessionHeader, Gson().fromJson(
                String.format(getString(R.string.fuelTypeBody), modelId),
                FuelTypeRequestModel::class.java
            )
        )
        call.enqueue(object : Callback<FuelTypeResponseModel?> {
            override fun onResponse(call: Call<FuelTypeResponseModel?>, response: Response<FuelTypeResponseModel?>?) {
                if (!isVisible) return
                buttonSave.visibility = View.VISIBLE
                if (response?.body() == null) {
                    Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
                    return
                }
                if (!response?.body()?.HasError!!) {
                    fuelTypeResponseModel = response.body()
                    spinnerFuelType.onItemSelectedListener = this@BaseVehicleOperationFragment
                    spinnerFuelType.adapter = ArrayAdapter(
                        requireContext(),
                        android.R.layout.simple_spinner_item, response.body()?.data!!
                    )
                    spinnerFuelType.isEnabled = true
                    setFuelType()
                } else {
                    Toast.makeText(context, response.body()?.Error.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<FuelTypeResponseModel?>, t: Throwable) {
                if (!isVisible) return
                Toast.makeText(context, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
            }
        })
    }

    private fun setFuelType() {
        // The first fuel type whose id equals the device's fuelTypeId is selected. Without a
        // device this compares against null.
        for (i in 0 until fuelTypeResponseModel?.data?.size!!) {
            val fuelTypeItem = fuelTypeResponseModel?.data?.get(i)
            if (fuelTypeItem?.id == device?.fuelTypeId) {
                spinnerFuelType.setSelection(i)
                break
            }
        }
    }

    /**
     * Returning true marks the Done action as handled. Other actions return false.
     */
    private fun checkAction(actionId: Int): Boolean {
        return actionId == EditorInfo.IME_ACTION_DONE
    }


}
