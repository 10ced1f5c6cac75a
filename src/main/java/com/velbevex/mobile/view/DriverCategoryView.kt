/*
 * Shows the driver assigned to a device inside an expandable section, with add and edit icons. The
 * driver fields are name, phone, email, identity number, personnel id, IBTN and card number. Each
 * constructor calls init, which inflates the layout, runs the base setup and looks up every child
 * view. assignValues then stores the device, fills the texts, and enables or dims the edit icon.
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

class DriverCategoryView : ExpandableView {

    /**
     * All of these are set only in init, and reading any of them before init runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var textViewDriver: TextView
    lateinit var textViewPhoneNo: TextView
    lateinit var textViewEmail: TextView
    lateinit var textViewIdentityNo: TextView
    lateinit var textViewDriverPersonelId: TextView
    lateinit var textViewIBTNNo: TextView
    lateinit var textViewCardNo: TextView
    lateinit var imageViewAddDriver: ImageView
    lateinit var layoutDriverArea: LinearLayout
    lateinit var imageViewEditDriver: ImageView

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override val categoryTitle: String
        get() = context.getString(R.string.commonDriver)

    override fun init() {
        // attachToRoot is true, so inflate returns this view, and root is this view with the
        // layout as its children.
        root = (LayoutInflater.from(context).inflate(R.layout.driver_category, this, true) as ViewGroup)
        super.init()
        layoutDriverArea = root.findViewById(R.id.layoutDriverArea)
        textViewDriver = root.findViewById(R.id.textViewDriver)
        textViewPhoneNo = root.findViewById(R.id.textViewPhoneNo)
        textViewEmail = root.findViewById(R.id.textViewEmail)
        // Some layout ids differ from the property names (textViewIdentity, textViewSicil,
        // textViewIBTN), so renaming either side means updating these lookups.
        textViewIdentityNo = root.findViewById(R.id.textViewIdentity)
        textViewDriverPersonelId = root.findViewById(R.id.textViewSicil)
        textViewIBTNNo = root.findViewById(R.id.textViewIBTN)
        textViewCardNo = root.findViewById(R.id.textViewCardNo)
        imageViewAddDriver = root.findViewById(R.id.imageViewAddDriver)
        imageViewEditDriver = root.findViewById(R.id.imageViewEditDriver)
        // INVISIBLE rather than GONE, so the status icon still takes up its space in the header.
        viewDeviceStatus.visibility = View.INVISIBLE
    }

    override fun assignValues(device: ArvDevice) {
        // Keeps the device on the view, unlike DeviceDetailCategoryView.assignValues, which only
        // renders it.
        this.device = device
        textViewDriver.text = StringUtils.getStringIfEmpty(device.driver)
        textViewPhoneNo.text = StringUtils.getStringIfEmpty(device.driverPhone)
        textViewEmail.text = StringUtils.getStringIfEmpty(device.driverEmail)
        textViewIdentityNo.text = StringUtils.getStringIfEmpty(device.driverIdentityNo)
        textViewDriverPersonelId.text = StringUtils.getStringIfEmpty(device.driverPersonlerNo)
        textViewIBTNNo.text = StringUtils.getStringIfEmpty(device.IBTNNo)
        textViewCardNo.text = StringUtils.getStringIfEmpty(device.driverCardId)
        // Editing is only offered when a driver is assigned
        if (device.driver?.isEmpty() != false) {
            imageViewEditDriver.isEnabled = false
            // Half alpha dims the disabled icon. The else branch restores both the enabled state
            // and the alpha, so a view that is filled again once a driver is set gets full opacity
            // back.
            imageViewEditDriver.alpha = .5f
        } else {
            imageViewEditDriver.isEnabled = true
            imageViewEditDriver.alpha = 1f
        }
    }

    companion object {
        const val REQ_CODE = 1004
    }
}
