/*
 * Shows the alarm history of whichever vehicle is picked on the main map and keeps that list
 * growing while the screen is visible. When the view is created, findControls turns the map
 * selection into a device through VelbevexWorld and fills the adapter from that device's stored
 * alarms. Between onStart and onStop the fragment listens to the world, and onAlarmReceived adds
 * matching alarms on the UI thread. The other world events are accepted but do nothing.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.AlarmListRecyclerAdapter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.IVelbevexWorldListener;

/**
 * Lists the alarms of the device selected on the main map and adds new alarms for that device as
 * they arrive from VelbevexWorld.
 */
public class VehicleAlarmsFragment extends FrontFragmentBase implements IVelbevexWorldListener {

    //region Vehicle Alarms List
    private AlarmListRecyclerAdapter mVehicleAlarmsRecyclerAdapter;
    private RecyclerView mVehicleAlarmsRecyclerView;

    private ArvDevice mSelectedDevice;
    private ArvMapObject mSelectedMapObject;
    //endregion

    //region FrontFragmentBase Abstracts
    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarAlarms);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findControls(view);
        return view;
    }
    //endregion

    private void findControls(View view) {
        // The device is resolved only once, when the view is built, so a later change of the map
        // selection does not reach this list. The code relies on a selected map object whose id
        // resolves to a device in VelbevexWorld.
        mSelectedMapObject = Repository.instance().getMainMap().getSelectedMapObject();
        mSelectedDevice = VelbevexWorld.getInstance().getDeviceByNode(mSelectedMapObject.getId());

        mVehicleAlarmsRecyclerView = view.findViewById(R.id.vehicle_alarms_recycler);
        // The adapter starts with the alarms the device already holds, and onAlarmReceived appends
        // to it afterwards.
        mVehicleAlarmsRecyclerAdapter = new AlarmListRecyclerAdapter(getActivity(), mSelectedDevice.getAlarms());
        mVehicleAlarmsRecyclerView.setAdapter(mVehicleAlarmsRecyclerAdapter);
        mVehicleAlarmsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mVehicleAlarmsRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.item_divider));
    }

    //region World Listeners
    // Registered each time the fragment starts and removed in onStop.
    @Override
    public void onStart() {
        super.onStart();
        VelbevexWorld.getInstance().addListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        VelbevexWorld.getInstance().removeListener(this);
    }

    @Override
    public void onAlarmReceived(ArvAlarm alarm) {
        // Alarms that arrive while the fragment UI is inactive are dropped. Otherwise the adapter
        // and the RecyclerView are changed on the UI thread through runOnUiThread.
        if(isFragmentUIActive())
            getActivity().runOnUiThread(() -> {
                // Nodes are compared with equals, so alarms from any other device are ignored. The
                // list then scrolls to position 0 so its top is in view.
                if (mSelectedDevice.getNode().equals(alarm.getDevice().getNode())) {
                    mVehicleAlarmsRecyclerAdapter.addItem(alarm);
                    mVehicleAlarmsRecyclerView.smoothScrollToPosition(0);
                }
            });
    }

    /**
     * The connection, device, login and state events are not needed by this list and are left
     * empty.
     */
    @Override
    public void onConnectionClosed() {
    }

    @Override
    public void onDeviceChanged(ArvDevice arvDevice) {
    }

    @Override
    public void onDoubleLogin(String message) {
    }

    @Override
    public void onStateChange(ArvWorldState state) {

    }
    //endregion

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_vehicle_alarms;
    }
}
