/*
 * Lets the user pick a driver from a list loaded from the API and returns the choice to the
 * calling fragment. The companion helper starts it with an optional driver value. That value goes
 * into the request body together with the user group. The response is cached in
 * driverListResponseModel. Searches filter that cache and never call the API again. Tapping a row
 * sets RESULT_OK with the chosen DriverItem and finishes.
 */
package com.velbevex.mobile.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.velbevex.mobile.R
import com.velbevex.mobile.adapters.DriverListAdapter
import com.velbevex.mobile.models.lists.driverlist.DriverItem
import com.velbevex.mobile.models.lists.driverlist.DriverListRequestModel
import com.velbevex.mobile.models.lists.driverlist.DriverListResponseModel
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_base_match_list.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DriverListActivity: BaseMatchListActivity(), OnDriverItemClickListener {

    /**
     * Holds the current matches; it is rebuilt on every search and handed to a new adapter.
     */
    private val driverSearchResultList = ArrayList<DriverItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before the request is made, because it fills the request body.
        driver = intent?.extras?.getString(EXTRA_DRIVER)

        requestVehicleList()
    }

    /**
     * Stays null until a successful response arrives; until then search and clear do nothing.
     */
    var driverListResponseModel: DriverListResponseModel? = null

    var driver: String? = null

    override fun getTitleResId(): Int {
        return R.string.commonDriver
    }

    override fun onItemClicked(driverItem: DriverItem) {
        AnalyticsLogger.getInstance().logEvent("Definitions Device List Screen", "Match Driver Clicked")

        val intent = Intent()
        // The caller reads the selected item from its activity result under this key.
        intent.putExtra(EXTRA_SELECTED_ITEM, driverItem)
        setResult(Activity.RESULT_OK, intent)
        finish()

    }

    override fun onTextChanged(s: CharSequence?) {
        // Empty text restores the full list; any other text filters the cached drivers.
        if (s.toString() == "") {
            clearSearchResult()
        } else {
            performSearch(s.toString())
        }
    }

    override fun clearSearchResult() {
        driverSearchResultList.clear()

        // The elvis return skips the reset when no list has loaded yet.
        recyclerViewMatchList.adapter = DriverListAdapter(driverListResponseModel?.data ?: return, this)
    }

    private fun performSearch(searchText: String) {
        driverSearchResultList.clear()

        for (deviceListModel in driverListResponseModel?.data ?: return) {
            // The match is a case-insensitive substring test. For example, "an" matches both "Jan"
            // and "ANNA". Each item must have a non-null driver name here.
            if (deviceListModel.driver!!.toLowerCase().contains(searchText.toLowerCase())) {
                driverSearchResultList.add(deviceListModel)
            }
        }

        recyclerViewMatchList.adapter = DriverListAdapter(driverSearchResultList, this)
    }

    private fun requestVehicleList() {
        progressBarLoading.visibility = View.VISIBLE
        val apiService = Repository.instance().apiServiceV4
        val sessionHeader = Repository.instance().sessionHeader
        // The string resource is a format template. Once the user group and driver are filled in,
        // it must be valid JSON for Gson to parse into the request model.
        val driverListRequestModel = Gson().fromJson(String.format(getString(R.string.driverListBody),
            Repository.instance().localDBManager.userGroup,
            driver),
            DriverListRequestModel::class.java)
        apiService!!.getDriverList(sessionHeader, driverListRequestModel).enqueue(object : Callback<DriverListResponseModel> {
            override fun onResponse(call: Call<DriverListResponseModel>, response: Response<DriverListResponseModel>) {
                progressBarLoading.visibility = View.GONE

                // A 401 is checked first because it also carries an error body. It gets its own
                // session message and leaves the screen.
                if (response.code() == 401) {
                    Toast.makeText(this@DriverListActivity, getString(R.string.session_invalid_message), Toast.LENGTH_LONG).show()
                    onBackPressed()
                    return
                }

                // Retrofit sets errorBody only for unsuccessful responses, so any remaining HTTP
                // error ends here.
                if (response.errorBody() != null) {
                    Toast.makeText(this@DriverListActivity, R.string.commonError, Toast.LENGTH_SHORT).show()
                    return
                }

                // A successful HTTP call can still report an error through the body's HasError
                // flag. Its Error text is then shown in a toast.
                if (!response.body()!!.HasError!!) {
                    // The full response is kept so clearSearchResult and performSearch can work on
                    // it later.
                    driverListResponseModel = response.body()

                    recyclerViewMatchList.adapter = DriverListAdapter(driverListResponseModel!!.data!!, this@DriverListActivity)
                } else {
                    Toast.makeText(this@DriverListActivity, response.body()?.Error?.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<DriverListResponseModel>, t: Throwable) {
                // Network or parsing failure: hide the spinner and show a generic error.
                progressBarLoading.visibility = View.GONE

                Toast.makeText(this@DriverListActivity, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        const val EXTRA_SELECTED_ITEM = "selected_item"
        const val EXTRA_DRIVER = "driver"

        /**
         * Starts the screen from a fragment, so the result is delivered to that fragment with
         * reqCode.
         */
        fun startActivityForResult(fragment: Fragment, reqCode: Int, driver: String?) {
            val intent = Intent(fragment.context, DriverListActivity::class.java)
            intent.putExtra(EXTRA_DRIVER, driver)
            fragment.startActivityForResult(intent, reqCode)
        }
    }
}
