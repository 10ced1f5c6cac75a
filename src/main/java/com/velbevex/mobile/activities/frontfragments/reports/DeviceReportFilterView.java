/*
 * Lets the user pick devices for a device report. A spinner chooses one of five grouping types,
 * and a list shows the devices indexed under that type, where tapping a row toggles that device in
 * the selection. init builds the label and index maps and wires the controls, so it must run
 * before any other method. setFilter refills the indexes from the world's device list and
 * preselects the type matching the tracking preference. fillFilter copies the chosen type key and
 * the selected devices into the filter, and validate rejects an empty selection; the integer keys
 * 10 to 14 tie the spinner, index maps and filter together.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.DeviceReportFilterSpinnerAdapter;
import com.velbevex.mobile.adapters.DeviceReportViewRecyclerAdapter;
import com.velbevex.mobile.adapters.RecyclerItemOnClickListener;
import com.velbevex.mobile.models.reports.filters.DeviceReportFilter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSettingsConstants;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceReportFilterView extends ReportFilterViewBase {

    private DeviceReportFilter mFilter;

    private Context mContext;
    /**
     * Maps each type key 10 to 14 to its localized label; the labels are also the spinner items,
     * so two equal labels would make getKeyByValue return whichever it meets first.
     */
    private HashMap<Integer, String> mDeviceReportFilterTypes;

    private Spinner mSpinner;
    private RecyclerView mRecyclerView;
    private DeviceReportViewRecyclerAdapter mRecyclerAdapter;
    /**
     * Rows currently shown, in the order they were taken from the active index map; click
     * positions index into this list.
     */
    private ArrayList<ArvDevice> mShownDeviceList;
    /**
     * Devices the user has ticked, across all types: switching the spinner does not clear it, so
     * it can hold devices not currently shown.
     */
    private ArrayList<ArvDevice> mSelectedDeviceValues;
    /**
     * Type key to the index map for that type; it holds the same map objects as the five fields
     * below, so clearing or filling those fields changes what is shown.
     */
    private HashMap<Integer, HashMap<String, ArvDevice>> mShownLists;
    private HashMap<String, ArvDevice> mLicensePlates;
    private HashMap<String, ArvDevice> mNodes;
    private HashMap<String, ArvDevice> mDrivers;
    private HashMap<String, ArvDevice> mGroups;
    private HashMap<String, ArvDevice> mCards;
    /**
     * Tracking preference to spinner label; cards have no entry, and a preference outside these
     * four leaves the spinner selection unchanged in setFilter.
     */
    private HashMap<String, String> mValuesOfTrackingPreferences;

    public DeviceReportFilterView(Context context) {
        super(context);
    }

    public DeviceReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getSelectedDeviceCount() {
        // Throws if init has not run, since the list is created there.
        return mSelectedDeviceValues.size();
    }

    /**
     * The layout holding the spinner and recycler must already be in this view, because
     * findControls looks them up by id.
     */
    public void init(Context context) {
        mContext = context;

        // Filter type keys: 10 plate, 11 node, 12 driver, 13 group, 14 card
        mDeviceReportFilterTypes = new HashMap<>();
        mDeviceReportFilterTypes.put(10, mContext.getString(R.string.commonLicensePlate));
        mDeviceReportFilterTypes.put(11, mContext.getString(R.string.commonNode));
        mDeviceReportFilterTypes.put(12, mContext.getString(R.string.commonDriver));
        mDeviceReportFilterTypes.put(13, mContext.getString(R.string.commonGroup));
        mDeviceReportFilterTypes.put(14, mContext.getString(R.string.commonCard));

        mLicensePlates = new HashMap<>();
        mNodes = new HashMap<>();
        mDrivers = new HashMap<>();
        mGroups = new HashMap<>();
        mCards = new HashMap<>();

        mShownLists = new HashMap<>();
        mShownLists.put(10, mLicensePlates);
        mShownLists.put(11, mNodes);
        mShownLists.put(12, mDrivers);
        mShownLists.put(13, mGroups);
        mShownLists.put(14, mCards);

        mValuesOfTrackingPreferences = new HashMap<>();
        mValuesOfTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Plate, mDeviceReportFilterTypes.get(10));
        mValuesOfTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Node, mDeviceReportFilterTypes.get(11));
        mValuesOfTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Driver, mDeviceReportFilterTypes.get(12));
        mValuesOfTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Crew, mDeviceReportFilterTypes.get(13));

        mShownDeviceList = new ArrayList<>();
        mSelectedDeviceValues = new ArrayList<>();

        findControls();
    }

    private void findControls() {
        mSpinner = (Spinner) findViewById(R.id.vehicle_selection_type_spinner);
        // Spinner items follow the label map's iteration order, not key order, so a position is
        // turned back into a key through its label.
        DeviceReportFilterSpinnerAdapter spinnerAdapter = new DeviceReportFilterSpinnerAdapter(mContext, R.layout.row_spinner, new ArrayList<>(mDeviceReportFilterTypes.values()));
        mSpinner.setAdapter(spinnerAdapter);
        mSpinner.setOnItemSelectedListener(mSpinnerItemSelected);

        mRecyclerView = (RecyclerView) findViewById(R.id.vehicle_selection_recycler);
        // The plate map is still empty here; rows appear only after setFilter fills the maps.
        mRecyclerAdapter = new DeviceReportViewRecyclerAdapter(new ArrayList<>(mLicensePlates.values()));
        mRecyclerAdapter.setOnItemClickListener(mRecyclerItemOnClick);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1, R.drawable.item_divider));
    }

    private RecyclerItemOnClickListener mRecyclerItemOnClick = new RecyclerItemOnClickListener() {
        @Override
        public void onItemClicked(int position, RecyclerView.ViewHolder viewHolder) {
            ArvDevice selectedDevice = mShownDeviceList.get(position);
            // A second tap on the same device removes it again; contains and remove compare
            // devices with ArvDevice.equals.
            if (mSelectedDeviceValues.contains(selectedDevice)) {
                mSelectedDeviceValues.remove(selectedDevice);
            } else {
                mSelectedDeviceValues.add(selectedDevice);
            }
        }
    };

    private AdapterView.OnItemSelectedListener mSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mShownDeviceList.clear();
            // Looks up the key from the label, e.g. the driver label gives 12, and copies that
            // index map's values into a new list.
            mShownDeviceList = new ArrayList<>(mShownLists.get(getKeyByValue((String) parent.getSelectedItem())).values());
            mRecyclerAdapter.reloadData(mShownDeviceList, getKeyByValue((String) parent.getSelectedItem()));
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    public Integer getKeyByValue(String value) {
        for (Map.Entry<Integer, String> entry : mDeviceReportFilterTypes.entrySet()) {
            // value must not be null, or equals is called on null and throws; an unknown label
            // falls through to null.
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public void setFilter(ReportFilterBase filterBase) {
        mFilter = (DeviceReportFilter) filterBase;
        // Selection does not carry over to a new filter: it starts empty on every call.
        mSelectedDeviceValues.clear();
        mLicensePlates.clear();
        mNodes.clear();
        mDrivers.clear();
        mGroups.clear();
        mCards.clear();

        for (ArvDevice device : VelbevexWorld.getInstance().getDevices()) {

            // Devices with a null or empty value are left out of an index; when two devices share
            // a value, put keeps only the later one.
            if (device.getLicensePlate() != null && device.getLicensePlate().length() > 0) {
                mLicensePlates.put(device.getLicensePlate(), device);
            }

            if (device.getNode() != null && device.getNode().length() > 0) {
                mNodes.put(device.getNode(), device);
            }

            if (device.getDriver() != null && device.getDriver().length() > 0) {
                mDrivers.put(device.getDriver(), device);
            }

            // A device may share its groups with others, so its group row is keyed by its node.
            if (device.getNodeGroups() != null && device.getNodeGroups().length() > 0) {
                mGroups.put(device.getNode(), device);
            }

            if (device.driverCardId != null && device.driverCardId.length() > 0) {
                mCards.put(device.driverCardId, device);
            }

        }

        // E.g. a Driver preference yields the driver label, and the loop selects the spinner row
        // whose text equals it; a null label matches nothing.
        String selectedItem = mValuesOfTrackingPreferences.get(VelbevexWorld.getInstance().mSettings.getTrackingPreference());
        for (int i = 0; i < mSpinner.getCount(); i++) {
            if (mSpinner.getItemAtPosition(i).toString().equals(selectedItem)) {
                mSpinner.setSelection(i);
                break;
            }
        }

        // Rebuilds the rows here from the spinner's current item rather than relying on the
        // selection listener, so the list matches the spinner when setFilter returns.
        Integer shownKey = getKeyByValue((String) mSpinner.getSelectedItem());
        mShownDeviceList = new ArrayList<>(mShownLists.get(shownKey).values());
        mRecyclerAdapter.reloadData(mShownDeviceList, shownKey);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void fillFilter() {
        if (mFilter != null) {
            // The stored type is the integer key, e.g. 14 for cards, or null if the selected label
            // is not in the map.
            mFilter.setType(getKeyByValue((String) mSpinner.getSelectedItem()));
            mFilter.getSelected().clear();
            mFilter.getSelected().addAll(mSelectedDeviceValues);
        }
    }

    @Override
    public String validate() {
        // A non-null result is the message to show; null means the filter is valid.
        if (mSelectedDeviceValues.size() == 0) {
            return mContext.getString(R.string.pleaseSelectDevice);
        }
        return null;
    }
}
