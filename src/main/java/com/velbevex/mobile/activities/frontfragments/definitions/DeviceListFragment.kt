/*
 * Shows the devices from VelbevexWorld in the list built into the search view, narrows that list
 * by search text and opens DeviceDetailFragment for a tapped row. Each search or clear attaches a
 * new DeviceListAdapter over either the full device list or the filtered buffer, so a row position
 * always refers to the adapter attached at that moment. The tapped position is kept so onResume
 * can ask the adapter to redraw that one row. If the repository has no V4 API service, the screen
 * goes back and shows a toast as soon as its view is built.
 */
package com.velbevex.mobile.activities.frontfragments.definitions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.velbevex.mapsearchview.view.SearchView
import com.velbevex.mobile.R
import com.velbevex.mobile.adapters.DeviceListAdapter
import com.velbevex.mobile.repositories.Repository
import com.velbevex.mobile.usercontrols.FrontFragmentBase
import com.velbevex.mobile.utils.AnalyticsLogger
import com.velbevex.world.ArvDevice
import com.velbevex.world.VelbevexWorld

/**
 * Lists the devices held by VelbevexWorld inside the search view's list and opens the detail screen
 * for the device that is tapped.
 */
class DeviceListFragment() : FrontFragmentBase(), OnItemClickListener, SearchView.SearchEventListener {
    /**
     * Bound in onCreateView. Its embedded RecyclerView is the list this screen drives, and it
     * sends search events back to this fragment.
     */
    lateinit var searchView: SearchView
    lateinit var recyclerViewDevices: RecyclerView

    /**
     * Index of the last tapped row in the adapter that was attached at the time, or POS_UNSELECTED
     * (-1) before any tap.
     */
    var updatedPosition = POS_UNSELECTED
    /**
     * Reused buffer for search hits. It is cleared at the start of each non-empty search and
     * handed directly to the new adapter.
     */
    private val mFilteredDevicesBySearch: ArrayList<ArvDevice> = ArrayList()

    override fun getClassName(): String {
        return DeviceListFragment::class.java.simpleName
    }

    override fun getContentView(): Int {
        return R.layout.fragment_device_list
    }

    override fun getTitle(): String {
        return getString(R.string.devices_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The !! makes a layout without searchViewVehicle throw here, not at some later point.
        searchView = view?.findViewById(R.id.searchViewVehicle)!!
        searchView.setSearchEventListener(this)

        recyclerViewDevices = searchView.getRecyclerView()

        val velbevexWorld = VelbevexWorld.getInstance()

        // Starts with the full device list. Searches replace this adapter instead of changing its
        // data.
        recyclerViewDevices.adapter = DeviceListAdapter(velbevexWorld.devices, this)

        // Without the V4 API service the screen goes back and shows a long toast, but the view is
        // still returned.
        if (Repository.instance().apiServiceV4 == null) {
            Repository.instance().menuManager.onBackButtonClicked()
            Toast.makeText(context, getString(R.string.apiV4Error), Toast.LENGTH_LONG).show()
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        searchView.clearIconClicked()

        // Only a tapped row is redrawn. For example, after row 3 is tapped, notifyItemChanged(3)
        // rebinds that row in whatever adapter is attached.
        if (updatedPosition != POS_UNSELECTED) {
            recyclerViewDevices.adapter?.notifyItemChanged(updatedPosition)
        }
    }

    override fun onItemClicked(position: Int) {
        AnalyticsLogger.getInstance().logEvent("Definitions Device List Screen", "Device List Item Clicked")
        updatedPosition = position

        // The position indexes whichever adapter is current, full or filtered, so the device is
        // read from the adapter and not from VelbevexWorld.
        val adapter = recyclerViewDevices.adapter as DeviceListAdapter
        val device = adapter.getItem(position)

        val nodeId = device.nodeId
        // The !! throws if the device has no node id. Otherwise the detail fragment replaces this
        // one.
        replaceFragment(DeviceDetailFragment.newInstance(nodeId!!))
    }

    override fun onEditTextFocused() {
    }

    /**
     * Clearing the field removes any no-result error and brings back the full, unfiltered list.
     */
    override fun onTextFieldCleaned() {
        searchView.hideError()
        val devices = VelbevexWorld.getInstance().devices
        recyclerViewDevices.adapter = DeviceListAdapter(devices, this)
    }

    override fun doSearch(text: String) {
        // Empty text restores the full list with a new adapter and leaves the error state
        // unchanged.
        if (text.isEmpty()) {
            val devices = VelbevexWorld.getInstance().devices
            recyclerViewDevices.adapter = DeviceListAdapter(devices, this)
        } else {
            mFilteredDevicesBySearch.clear()
            val devices = VelbevexWorld.getInstance().devices
            // Matching is left to isTextContainsIgnoreCase. For example, with three devices where
            // one matches, the buffer ends up holding just that device.
            for (device in devices) {
                if (device.isTextContainsIgnoreCase(text)) {
                    mFilteredDevicesBySearch.add(device)
                }
            }

            // With no hits the error text is shown and the list becomes empty. Any hit hides the
            // error.
            if (mFilteredDevicesBySearch.size == 0) {
                val errorText = getString(R.string.searchVehicleNoResult)
                searchView.showError(errorText)
            } else {
                searchView.hideError()
            }

            recyclerViewDevices.adapter = DeviceListAdapter(mFilteredDevicesBySearch, this)
        }
    }

    companion object {
        const val POS_UNSELECTED = -1
        const val REQ_CODE = 1005
    }
}
