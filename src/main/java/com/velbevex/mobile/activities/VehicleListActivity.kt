/*
 * Shows the vehicles fetched from the server, filters them by plate as the user types, and returns
 * the tapped vehicle to the caller. onCreate reads the plate number extra and starts
 * requestVehicleList, which stores a successful response in vehicleListResponseModel and binds it
 * to the RecyclerView. Text changes go to performSearch or clearSearchResult, which rebuild the
 * adapter from that stored response and share vehicleSearchResultList, emptying it on each call.
 * Tapping an item sets RESULT_OK with the item under EXTRA_SELECTED_ITEM and closes the screen.
 */
package com.velbevex.mobile.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mobile.R
import com.velbevex.mobile.adapters.VehicleListAdapter
import com.velbevex.mobile.models.lists.vehiclelist.VehicleItem
import com.velbevex.mobile.models.lists.vehiclelist.VehicleListRequestModel
import com.velbevex.mobile.models.lists.vehiclelist.VehicleListResponseModel
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.utils.AnalyticsLogger
import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Locale

class VehicleListActivity : BaseMatchListActivity(), OnVehicleItemClickListener {
    var vehicleListResponseModel: VehicleListResponseModel? = null
    var plateNo: String? = null
    private val vehicleSearchResultList = ArrayList<VehicleItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras the plate stays null, and requestVehicleList formats that null into the
        // request body.
        plateNo = if (intent != null && intent.extras != null) intent.extras!!.getString(EXTRA_PLATE_NO) else null
        // The list is requested on every onCreate, so a recreated activity fetches it again.
        requestVehicleList()
    }

    override fun getTitleResId(): Int
        = R.string.vehicle

    /**
     * To be stored with putExtra, VehicleItem has to be Parcelable or Serializable, and the caller
     * reads it back under EXTRA_SELECTED_ITEM.
     */
    override fun onItemClicked(vehicleItem: VehicleItem) {
        AnalyticsLogger.getInstance().logEvent("Definitions Match Vehicle Screen", "Match Vehicle Clicked")
        val i = Intent()
        i.putExtra(EXTRA_SELECTED_ITEM, vehicleItem)
        setResult(RESULT_OK, i)
        finish()
    }

    public override fun onTextChanged(s: CharSequence?) {
        // Empty text restores the full list.
        if (s.toString() == "") clearSearchResult() else performSearch(s.toString())
    }

    /**
     * Before any response has arrived, the adapter gets the just-emptied search list, so an empty
     * list is shown.
     */
    override fun clearSearchResult() {
        vehicleSearchResultList.clear()
        (findViewById<View>(R.id.recyclerViewMatchList) as RecyclerView).adapter =
                VehicleListAdapter(vehicleListResponseModel?.data ?: vehicleSearchResultList, this)
    }

    /**
     * Each call rescans the whole stored response, so deleting characters widens the results
     * again. For example, with plates "34 ABC 12" and "06 xyz 99", the text "ab" keeps only the
     * first.
     */
    private fun performSearch(text: String) {
        vehicleSearchResultList.clear()
        if (vehicleListResponseModel != null) {
            // Null data counts as zero items, so the loop is skipped.
            val count = if (vehicleListResponseModel!!.data == null) 0 else vehicleListResponseModel!!.data!!.size
            for (i in 0 until count) {
                val item = vehicleListResponseModel!!.data!![i]
                // Case-insensitive match on the plate; vehicles without a plate never match
                if (item!!.plate?.lowercase(Locale.getDefault())?.contains(text.lowercase(Locale.getDefault())) == true) {
                    vehicleSearchResultList.add(item)
                }
            }
        }
        (findViewById<View>(R.id.recyclerViewMatchList) as RecyclerView).adapter =
                VehicleListAdapter(vehicleSearchResultList, this)
    }

    private fun requestVehicleList() {
        // Both callbacks hide this progress bar again.
        findViewById<View>(R.id.progressBarLoading).visibility = View.VISIBLE
        val service = Repository.instance().apiServiceV4
        val header = Repository.instance().sessionHeader

        // request body prepare
        val gson = Gson()
        // The string resource is a JSON template with two placeholders, filled with the user group
        // and then the plate number, and Gson parses it into the request model.
        val body = gson.fromJson(String.format(getString(R.string.vehicleListBody),
                Repository.instance().localDBManager.userGroup, plateNo), VehicleListRequestModel::class.java)
        val call: Call<VehicleListResponseModel> = service.getVehicleList(header, body)
        // enqueue runs the call off the main thread, and on Android Retrofit delivers these
        // callbacks on the main thread, so they touch views directly.
        call.enqueue(object : Callback<VehicleListResponseModel> {
            override fun onResponse(call: Call<VehicleListResponseModel>, response: Response<VehicleListResponseModel>?) {
                findViewById<View>(R.id.progressBarLoading).visibility = View.GONE
                // A non-null error body means a non-success HTTP status. The generic error is
                // shown and the list already on screen stays.
                if (response?.errorBody() != null) {
                    Toast.makeText(this@VehicleListActivity, R.string.commonError, Toast.LENGTH_SHORT).show()
                    return
                }
                // A failure reported by the server comes as HasError in a successful body. On
                // success the new model replaces the stored one, so later searches filter it.
                if (!response?.body()?.HasError!!) {
                    vehicleListResponseModel = response!!.body()
                    (findViewById<View>(R.id.recyclerViewMatchList) as RecyclerView).adapter =
                            VehicleListAdapter(vehicleListResponseModel?.data!!, this@VehicleListActivity)
                } else {
                    // The text shown is the body's Error field turned into a string.
                    Toast.makeText(this@VehicleListActivity, response!!.body()?.Error?.toString(), Toast.LENGTH_SHORT).show()
                }
            }

            // Called for network or conversion failures, where there is no response at all.
            override fun onFailure(call: Call<VehicleListResponseModel>, t: Throwable) {
                findViewById<View>(R.id.progressBarLoading).visibility = View.GONE
                Toast.makeText(this@VehicleListActivity, getString(R.string.commonError), Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {
        const val EXTRA_SELECTED_ITEM = "selected_item"
        const val EXTRA_PLATE_NO = "plate_no"

        // Called by fragment
        fun startActivityForResult(fragment: Fragment, reqCode: Int, plateNo: String?) {
            // The result goes to the fragment's onActivityResult with reqCode.
            val intent = Intent(fragment.context, VehicleListActivity::class.java)
            intent.putExtra(EXTRA_PLATE_NO, plateNo)
            fragment.startActivityForResult(intent, reqCode)
        }
    }
}
