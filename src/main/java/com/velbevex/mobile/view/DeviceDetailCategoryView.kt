/*
 * Shows one device's model, IMEI, IMSI, software and hardware versions and a state icon inside an
 * expandable section. Each constructor calls init, which inflates the layout, runs the base setup
 * and then finds the four text fields. assignValues fills those fields, so it may only run after
 * init.
 */
package com.velbevex.mobile.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velbevex.mobile.R
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.StringUtils
import com.velbevex.world.ArvDevice

class DeviceDetailCategoryView : ExpandableView {

    /**
     * These four are assigned only in init, and reading any of them before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textViewIMEI: TextView
    lateinit var textViewIMSI: TextView
    lateinit var textViewSoftwareVersion: TextView
    lateinit var textViewHardwareVersion: TextView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun init() {
        // With attachToRoot true, inflate returns this view itself, so root is this view, now
        // holding the inflated layout as its children.
        root = (LayoutInflater.from(context).inflate(R.layout.device_detail_category, this, true) as ViewGroup)
        super.init()
        textViewIMEI = root.findViewById(R.id.textViewIMEI)
        textViewIMSI = root.findViewById(R.id.textViewIMSI)
        textViewSoftwareVersion = root.findViewById(R.id.textViewSoftwareVersion)
        textViewHardwareVersion = root.findViewById(R.id.textViewHardwareVersion)
        // Sets the arrow to a fixed 270-degree rotation after the base setup has run.
        imageViewArrow.rotation = 270f
    }

    /**
     * Left empty here because the header text is set with the device model by setTitle in
     * assignValues.
     */
    override val categoryTitle: String
        get() = ""

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
        }
    }

    override fun assignValues(device: ArvDevice) {
        // Every field goes through StringUtils.getStringIfEmpty before it reaches a TextView, and
        // the status icon resource comes from the shared icon manager for this device.
        setTitle(StringUtils.getStringIfEmpty(device.deviceModel))
        textViewIMEI.text = StringUtils.getStringIfEmpty(device.IMEI)
        textViewIMSI.text = StringUtils.getStringIfEmpty(device.IMSI)
        textViewSoftwareVersion.text = StringUtils.getStringIfEmpty(device.softwareVersion)
        textViewHardwareVersion.text = StringUtils.getStringIfEmpty(device.hardwareVersion)
        viewDeviceStatus.setImageResource(Repository.instance().iconManager.getStateImage(device))
    }
}
