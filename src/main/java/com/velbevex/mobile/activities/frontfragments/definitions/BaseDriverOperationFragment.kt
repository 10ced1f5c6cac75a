/*
 * Base fragment for a driver add or update form. It takes its view from the parent, binds the
 * input fields and save button, and checks the name and email. It then builds an
 * AddDriverRequestModel from the fields and the current `device`, and sends it through the
 * repository's v4 API service without blocking. On success the returned record is copied into
 * `device` and handed to the subclass's success hook; errors go to its failure hook as a message.
 * The soft-input mode is switched to pan while the fragment exists and reset when it is destroyed.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.velbevex.mobile.R
import com.velbevex.mobile.models.driver.AddDriverRequestModel
import com.velbevex.mobile.models.driver.AddDriverResponseModel
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.mobile.utils.EditTextUtils
import com.velbevex.world.ArvDevice
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class BaseDriverOperationFragment : BaseDefinitionFragment() {

    lateinit var editTextFullName: EditText
    lateinit var editTextIdentityNo: EditText
    lateinit var editTextPersonnelNo: EditText
    lateinit var editTextEmail: EditText
    lateinit var editTextPhoneNo: EditText
    lateinit var editTextGSMNo: EditText
    lateinit var editTextGSMNo2: EditText
    lateinit var editTextAddress: EditText
    lateinit var editTextIBTNNo: EditText
    lateinit var editTextCardNo: EditText
    lateinit var editTextPassword: EditText
    lateinit var editTextNotes: EditText

    lateinit var buttonSave: Button

    /**
     * Device whose driver is being edited; subclasses can assign it. When it is null, the request
     * carries no node, current driver or id.
     */
    protected var device: ArvDevice? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Panning keeps the focused field visible above the keyboard; onDestroy reverts this to
        // ADJUST_NOTHING for the rest of the activity.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // All lateinit views are bound here, before the view is returned, so they exist before the
        // save button can be tapped.
        initUI(view!!)
        return view
    }

    override fun onDestroy() {
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        super.onDestroy()
    }

    private fun initUI(root: View) {
        buttonSave = root.findViewById(R.id.buttonSave)

        editTextFullName = root.findViewById(R.id.editTextFullName)
        editTextIdentityNo = root.findViewById(R.id.editTextIdentityNo)
        editTextPersonnelNo = root.findViewById(R.id.editTextPersonnelNo)
        editTextEmail = root.findViewById(R.id.editTextEmail)
        editTextPhoneNo = root.findViewById(R.id.editTextPhoneNo)
        editTextGSMNo = root.findViewById(R.id.editTextGSMNo)
        editTextGSMNo = root.findViewById(R.id.editTextGSMNo)
        editTextGSMNo2 = root.findViewById(R.id.editTextGSMNo2)
        editTextAddress = root.findViewById(R.id.editTextAddress)
        editTextIBTNNo = root.findViewById(R.id.editTextIBTNNo)
        editTextCardNo = root.findViewById(R.id.editTextCardNo)
        editTextPassword = root.findViewById(R.id.editTextPassword)
        editTextNotes = root.findViewById(R.id.editTextNotes)
        // Consume every editor action on the notes field
        editTextNotes.setOnEditorActionListener { _, _, _ -> true }

        // The save button is made visible here because it is the only trigger for performUpdate.
        buttonSave.visibility = View.VISIBLE
        buttonSave.setOnClickListener { performUpdate() }
    }

    /**
     * Validation stops at the first bad field, in order: full name, then email. That field gets
     * focus and an error, and no request is sent. An empty email fails isEmailValid, so email is
     * required.
     */
    private fun performUpdate() {
        if (editTextFullName.text.toString().isEmpty()) {
            editTextFullName.requestFocus()
            editTextFullName.error = getString(R.string.emptyFieldMessage)
            return
        }
        val emailText = editTextEmail.text.toString()
        if (!isEmailValid(emailText)) {
            editTextEmail.requestFocus()
            editTextEmail.error = getString(R.string.errorValidEmail)
            return
        }
        AnalyticsLogger.getInstance().logEvent("Definitions Add Driver Screen", "Save Driver Clicked")
        // The form stays disabled until a callback re-enables it, so repeated taps cannot send
        // duplicate requests.
        disableForm()
        val call = Repository.instance().apiServiceV4.defineDriver(Repository.instance().sessionHeader, addDriverRequestModel)
        call.enqueue(object : Callback<AddDriverResponseModel> {
            override fun onResponse(call: Call<AddDriverResponseModel>, response: Response<AddDriverResponseModel>) {
                // Once the fragment is no longer visible, the result is dropped without touching
                // the UI, and the form is not re-enabled.
                if (!isVisible) return
                enableForm()
                // The checks run in this order: any non-401 error body shows a generic toast; a
                // 401 reports an invalid session and navigates back; a body with HasError set goes
                // to the subclass with the server's localized message.
                if (response.errorBody() != null && response.code() != 401) {
                    Toast.makeText(context, R.string.commonError, Toast.LENGTH_SHORT).show()
                    return
                }
                if (response.code() == 401) {
                    Toast.makeText(context, getString(R.string.session_invalid_message), Toast.LENGTH_LONG).show()
                    onBackPressed()
                    return
                }
                if (response.body()?.HasError!!) {
                    onDiverInfoSaveFailed(response.body()?.Error?.getLocalizedMessage(activity))
                    return
                }
                Toast.makeText(context, getString(R.string.add_update_driver_succeed), Toast.LENGTH_SHORT).show()
                val record = response.body()?.record
                // A record without an id stores 0. The request getter then sends a null id on the
                // next save, so that save is treated as a new driver.
                device?.driverId = record?.id ?: 0
                device?.driver = record?.driver
                device?.driverCardId = record?.cardid
                device?.driverIdentityNo = record?.identitynumber
                device?.driverPersonlerNo = record?.registerynumber
                device?.driverEmail = record?.email
                device?.driverPhone = record?.phonenumber
                // Only gsm1 is copied back; gsm2, iButton id and password from the response are
                // not stored on the device.
                device?.driverGSM = record?.gsm1
                device?.address = record?.address
                device?.notes = record?.notes
                onDriverInfoSaveSucceed(device!!)
            }

            override fun onFailure(call: Call<AddDriverResponseModel>, t: Throwable) {
                // Network or conversion failures show the throwable's message as a toast and also
                // pass it to the subclass.
                if (!isVisible) return
                enableForm()
                Toast.makeText(context, t.localizedMessage, Toast.LENGTH_SHORT).show()
                onDiverInfoSaveFailed(t.localizedMessage)
            }
        })
    }

    abstract fun onDriverInfoSaveSucceed(device: ArvDevice)
    abstract fun onDiverInfoSaveFailed(errorMessage: String?)

    /**
     * A new request is built on every read from the current field text, so it reflects what the
     * user typed at the moment of saving.
     */
    private val addDriverRequestModel: AddDriverRequestModel
        get() {
            val request = AddDriverRequestModel()
            request.node = device?.node
            request.currentdriver = device?.driver
            request.userGroup = Repository.instance().localDBManager.userGroup
            // A missing device or a driverId of 0 sends a null id, for creation. A driverId of 42
            // sends 42, for an update of that driver.
            request.id = if (device == null || device!!.driverId == 0) null else device!!.driverId

            request.driver = EditTextUtils.getTextDefaultNull(editTextFullName)
            request.identitynumber = EditTextUtils.getTextDefaultNull(editTextIdentityNo)
            request.registerynumber = EditTextUtils.getTextDefaultNull(editTextPersonnelNo)
            request.email = EditTextUtils.getTextDefaultNull(editTextEmail)
            request.phonenumber = EditTextUtils.getTextDefaultNull(editTextPhoneNo)
            request.gsm1 = EditTextUtils.getTextDefaultNull(editTextGSMNo)
            request.gsm2 = EditTextUtils.getTextDefaultNull(editTextGSMNo2)
            request.address = EditTextUtils.getTextDefaultNull(editTextAddress)
            request.ibtnid = EditTextUtils.getTextDefaultNull(editTextIBTNNo)
            request.cardid = EditTextUtils.getTextDefaultNull(editTextCardNo)
            request.driverpassword = EditTextUtils.getTextDefaultNull(editTextPassword)
            request.notes = EditTextUtils.getTextDefaultNull(editTextNotes)
            return request
        }

    fun isEmailValid(email: String): Boolean {
        return email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
