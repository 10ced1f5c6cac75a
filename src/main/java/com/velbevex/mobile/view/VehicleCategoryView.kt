/*
 * Shows one vehicle's details inside an expandable category panel. Each constructor calls init,
 * which inflates the vehicle_category layout into this view and sets root before the parent init
 * runs. It then looks up the child views and makes this view the click handler for the plate area.
 * assignValues stores the device, fills each text field through StringUtils.getStringIfEmpty, and
 * enables the edit icon only when the licence plate is non-empty.
 */
package com.velbevex.mobile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velbevex.mobile.R
import com.velbevex.mobile.utils.StringUtils
import com.velbevex.world.ArvDevice

class VehicleCategoryView : ExpandableView {

    lateinit var layoutPlateArea: LinearLayout

    lateinit var textViewPlate: TextView
    lateinit var textViewType: TextView
    lateinit var textViewBrand: TextView
    lateinit var textViewModel: TextView
    lateinit var textViewYear: TextView
    lateinit var textViewFuelType: TextView
    lateinit var textViewFuelTankCapacity: TextView

    lateinit var imageViewAddVehicle: ImageView
    lateinit var imageViewEditVehicle: ImageView

    /**
     * Read from string resources each time the getter runs, so the title follows the current
     * context's language.
     */
    override val categoryTitle: String
        get() = context.getString(R.string.vehicle)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    override fun init() {
        // attachToRoot is true, so the layout becomes a child of this view; root must be set
        // before super.init() runs.
        root = LayoutInflater.from(context).inflate(R.layout.vehicle_category, this, true) as ViewGroup
        super.init()

        layoutPlateArea = root.findViewById(R.id.layoutPlateArea)

        // Views
        textViewPlate = root.findViewById(R.id.textViewPlate)
        textViewType = root.findViewById(R.id.textViewType)
        textViewBrand = root.findViewById(R.id.textViewBrand)
        textViewModel = root.findViewById(R.id.textViewModel)
        textViewYear = root.findViewById(R.id.textViewYear)
        textViewFuelType = root.findViewById(R.id.textViewFuelType)
        textViewFuelTankCapacity = root.findViewById(R.id.textViewFuelTankCapacity)
        imageViewAddVehicle = root.findViewById(R.id.imageViewAddVehicle)
        imageViewEditVehicle = root.findViewById(R.id.imageViewEditVehicle)

        // viewDeviceStatus comes from the parent; INVISIBLE hides it but keeps its space in the
        // layout, unlike GONE.
        viewDeviceStatus.visibility = View.INVISIBLE

        // Passing this means plate-area clicks are handled by this view's own onClick.
        layoutPlateArea.setOnClickListener(this)
    }

    /**
     * The device is kept before any field is filled.
     */
    override fun assignValues(device: ArvDevice) {
        this.device = device

        textViewPlate.text = StringUtils.getStringIfEmpty(device.licensePlate)
        textViewType.text = StringUtils.getStringIfEmpty(device.type.toString())
        textViewBrand.text = StringUtils.getStringIfEmpty(device.brandName)
        textViewModel.text = StringUtils.getStringIfEmpty(device.modelName)
        textViewYear.text = StringUtils.getStringIfEmpty(device.vehicleModelYear)
        // The fuel key is turned into a readable label first, and the empty fallback is applied to
        // that label.
        textViewFuelType.text =
            StringUtils.getStringIfEmpty(StringUtils.getFuelType(context, device.fuelTypeKey))
        textViewFuelTankCapacity.text = StringUtils.getStringIfEmpty(device.tankCapacity)

        // Editing is only possible for a vehicle with a licence plate
        val licensePlate = device.licensePlate
        // There are three cases: a null plate gives type "-" and a disabled icon at half opacity;
        // "" gives a disabled icon at 0.5; "AB123" gives an enabled icon at full opacity.
        if (licensePlate != null) {
            if (licensePlate.length == 0) {
                imageViewEditVehicle.isEnabled = false
                imageViewEditVehicle.alpha = 0.5f
            } else {
                imageViewEditVehicle.isEnabled = true
                imageViewEditVehicle.alpha = 1.0f
            }
        } else {
            // This replaces the type text that was set a few lines above.
            textViewType.text = "-"
            imageViewEditVehicle.isEnabled = false
            imageViewEditVehicle.alpha = 0.5f
        }
    }

    /**
     * As a const in the companion, REQ_CODE can be used without an instance.
     */
    companion object {
        /*
         * Requests
         */
        const val REQ_CODE = 1003
    }

}
