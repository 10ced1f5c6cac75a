/*
 * Loads the program settings from the web service, lets the user edit them in four sections
 * (general, map, buildings and duration) reached from a list, and posts the edited values back.
 * Loading runs as a fixed chain. onCreateView finds the section layouts and builds the menu items,
 * fillHash fills the key-to-label maps and requests time zones, the time-zone callback then
 * requests the program settings, and only that second callback calls findControls and copies the
 * stored values into the controls. The maps work in both directions: their labels fill the
 * spinners, and on save each selected label is searched back to its key. A back press while a
 * section is open returns to the list instead of leaving the page.
 */
package com.velbevex.mobile.activities.frontfragments.others.settings;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.ProgramSettingListRecyclerAdapter;
import com.velbevex.mobile.adapters.ProgramSettingSpinnerAdapter;
import com.velbevex.mobile.adapters.RecyclerItemOnClickListener;
import com.velbevex.mobile.models.SettingsMenuItemPrograms;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSetting;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSettingResponse;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSettingsConstants;
import com.velbevex.mobile.models.serverresponses.setting.program.TimeZone;
import com.velbevex.mobile.models.serverresponses.setting.program.TimeZoneResponse;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.VelbevexWorld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Control for the program settings page.
 */
public class ProgramsFragment extends FrontFragmentBase {
    //<editor-fold description="Properties">
    private View mView;
    /**
     * Field for saving required WebServices response.
     */
    private ProgramSetting mProgramSetting;
    /**
     * Stays null until the program settings have loaded, because only findControls creates it;
     * onBackPressed relies on that null check.
     */
    private RecyclerView mProgramSettingRecycler;
    private ProgramSettingListRecyclerAdapter mProgramSettingAdapter;
    /**
     * Shown by an item click and hidden again by onBackPressed. Its listener is attached only in
     * findControls, so nothing can be saved before a successful load.
     */
    private Button mSaveButton;

    /**
     * Each layout belongs to one menu item and is shown in place of the list when that item is
     * clicked.
     */
    private RelativeLayout mGeneralSettingsView, mMapSettingsView, mBuildingsSettingsView, mDurationSettingsView;
    /**
     * Filled in addItemsToList and handed to the list adapter, so a clicked adapter position
     * indexes this list directly.
     */
    private ArrayList<SettingsMenuItemPrograms> mProgramMenuItems;
    /**
     * Each spinner shows the labels of one map below, and its selected label is turned back into
     * that map's key on save.
     */
    private Spinner mTrackingPrefSpinner, mTimezoneSpinner, mDurationDisplaySpinner, mCoordinateDisplaySpinner,
            mDistanceUnitDisplaySpinner, mAltitudeDisplaySpinner;

    /**
     * Built from the map values only after both requests succeed. Their item order is HashMap
     * iteration order, not the order of the put calls in fillHash.
     */
    private ProgramSettingSpinnerAdapter mTrackingPrefSpinnerAdapter, mTimezoneSpinnerAdapter,
            mDurationDisplaySpinnerAdapter, mCoordinateDisplaySpinnerAdapter, mDistanceUnitDisplaySpinnerAdapter,
            mAltitudeDisplaySpinnerAdapter;

    private Switch mVehicleClusteringSwitch, mBuildingClusteringSwitch;
    /**
     * Hold the five durations as text. Each must parse as an int before a save is sent, and
     * isDurationSame compares them as text with the loaded values.
     */
    private EditText mFirstFaultTimeEdittext, mSecondFaultTimeEdittext, mCommErrorVehicleEdittext, mVehicleAlarmIconDurationEdittext, mVehicleAlarmInfoDurationEdittext;
    /**
     * Maps from string keys, as stored in the settings, to display labels. Time-zone entries come
     * from the server as value to name.
     */
    private HashMap<String, String> mTrackingPreferences, mTimeZones;
    /**
     * Integer-keyed label maps for duration format, coordinate format, distance unit and height
     * unit, filled synchronously in fillHash.
     */
    private HashMap<Integer, String> mDurationDisplayFormats, mCoordinateDisplayFormat, mDistanceUnits, mHeightUnits;

    //</editor-fold>

    /**
     * Shows the selected settings section and hides the list.
     */
    private RecyclerItemOnClickListener mProgramSettingItemOnClicked = new RecyclerItemOnClickListener() {
        @Override
        public void onItemClicked(int position, RecyclerView.ViewHolder viewHolder) {
            // The position indexes the same list the adapter was built from, so it selects that
            // item's section layout. The list and the section swap places and the save button
            // appears; onBackPressed reverses all three.
            mProgramMenuItems.get(position).getSelectionView().setVisibility(View.VISIBLE);
            mProgramSettingRecycler.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sends combined {@link #mProgramSetting} data to webservice.
     */
    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // An empty or out-of-range duration is refused instead of being sent.
            for (EditText durationEdittext : new EditText[]{mFirstFaultTimeEdittext, mSecondFaultTimeEdittext, mCommErrorVehicleEdittext, mVehicleAlarmIconDurationEdittext, mVehicleAlarmInfoDurationEdittext}) {
                // Example: "" and "45x" both give Integer.MAX_VALUE, so the loop stops at the
                // first such field. The literal text "2147483647" is refused too, since it parses
                // to that same value.
                if (parseInt(durationEdittext.getText().toString()) == Integer.MAX_VALUE) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.emptyFieldMessage), Toast.LENGTH_SHORT).show();
                    // Returning before showProgress means no progress is left on screen, no
                    // request is sent and no setting changes.
                    return;
                }
            }
            showProgress(getActivity().getString(R.string.commonLoading));
            // A fresh object is filled from every control. mProgramSetting keeps the loaded values
            // so isDurationSame can compare against them, and it is replaced only by the server's
            // reply.
            final ProgramSetting tempProgramSetting = new ProgramSetting();
            // Each selected label is turned back into its key by a linear search of the map. A
            // label that is not in the map gives null for string keys and 0 for integer keys.
            tempProgramSetting.setTrackingPrefence(getStringKeyByValueFromHash(mTrackingPreferences, (String) mTrackingPrefSpinner.getSelectedItem()));
            tempProgramSetting.setTimeZone(getStringKeyByValueFromHash(mTimeZones, (String) mTimezoneSpinner.getSelectedItem()));
            tempProgramSetting.setDurationDisplayFormat(getIntegerKeyByValueFromHash(mDurationDisplayFormats, (String) mDurationDisplaySpinner.getSelectedItem()));
            tempProgramSetting.setVehicleGrouping(mVehicleClusteringSwitch.isChecked());
            // The analytics event fires whenever the switch is on at save time, not only when it
            // has just been turned on.
            if (mVehicleClusteringSwitch.isChecked()) {
                AnalyticsLogger.getInstance().logEvent("Program Settings Screen", "Vehicle clustring enabled");
            }

            tempProgramSetting.setCoordinateDisplayFormat(getIntegerKeyByValueFromHash(mCoordinateDisplayFormat, (String) mCoordinateDisplaySpinner.getSelectedItem()));
            tempProgramSetting.setDistanceUnit(getIntegerKeyByValueFromHash(mDistanceUnits, (String) mDistanceUnitDisplaySpinner.getSelectedItem()));
            tempProgramSetting.setHeightUnit(getIntegerKeyByValueFromHash(mHeightUnits, (String) mAltitudeDisplaySpinner.getSelectedItem()));

            tempProgramSetting.setBuildingGrouping(mBuildingClusteringSwitch.isChecked());
            if (mBuildingClusteringSwitch.isChecked()) {
                AnalyticsLogger.getInstance().logEvent("Program Settings Screen", "Building/Region clustering enabled");
            }

            // The check at the top has already refused any text that fails to parse, so none of
            // these durations can be Integer.MAX_VALUE.
            tempProgramSetting.setGpsSignalFailureDuration(parseInt(mFirstFaultTimeEdittext.getText().toString()));
            tempProgramSetting.setCommErrorDuration(parseInt(mSecondFaultTimeEdittext.getText().toString()));
            tempProgramSetting.setCommErrorVehicleDisplayDuration(parseInt(mCommErrorVehicleEdittext.getText().toString()));
            tempProgramSetting.setAlarmIconDisplayDuration(parseInt(mVehicleAlarmIconDurationEdittext.getText().toString()));
            tempProgramSetting.setAlarmInformationDisplayDuration(parseInt(mVehicleAlarmInfoDurationEdittext.getText().toString()));

            // The comparison is textual: text "030" against a stored 30 counts as a change even
            // though it saves as 30.
            if (!isDurationSame()) {
                AnalyticsLogger.getInstance().logEvent("Program Settings Screen", "Duration changed");
            }

            // The server's reply, not tempProgramSetting, becomes the new mProgramSetting.
            Repository.instance().saveProgramSettings(tempProgramSetting, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String response_body) {
                    if (!isError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ProgramSettingResponse programSettingResponse = gson.fromJson(response_body, ProgramSettingResponse.class);
                        // A null error in the parsed reply marks success. Otherwise the error code
                        // is mapped to a message through Utils.getErrorStringResource.
                        if (programSettingResponse.getError() == null) {
                            mProgramSetting = programSettingResponse.getResult();
                            // Applying the settings and refreshing the devices on the map do not
                            // use this fragment's views, so these steps run even when the page is
                            // no longer active.
                            Repository.instance().applyProgramSettings(mProgramSetting);
                            GroupsFilter.instance().refreshDevicesOnMap();
                            // The toast and the return to the list need the activity and the
                            // views, so they are skipped once the UI is inactive. A section is
                            // always open while save is visible, so onBackPressed returns to the
                            // list here.
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.settingsSaved), Toast.LENGTH_SHORT).show();

                                //Return to the settings list
                                onBackPressed();
                            }
                            // An exception from the world notification is only logged, so it
                            // cannot prevent hideProgress below.
                            try {
                                VelbevexWorld.getInstance().worldSettingsChanged();
                            } catch (Exception e) {
                                Log.d("Velbevex", e.getMessage());
                            }
                        } else if (isFragmentUIActive()) {
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(programSettingResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Progress is hidden for success, for an error reported in the response
                    // body, and for a failed request.
                    hideProgress();
                }
            });
        }
    };

    @Override
    protected String getTitle() {
        // The page title comes from string resources through the activity.
        return getActivity().getString(R.string.settingsPageTitleProgramSettings);
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentView() {
        // The layout holds the section list, the save button and the four section layouts that
        // findControls and addItemsToList search.
        return R.layout.front_fragment_programs_setting;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates getContentView(). The root is kept in mView because findControls
        // runs later, from a network callback.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Resizes the window when the soft keyboard opens, so the duration fields stay reachable
        // while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The section layouts and menu items must exist before fillHash starts the request chain
        // that ends in findControls.
        addItemsToList(mView);
        fillHash();
        return mView;
    }

    /**
     * These are connecting the controls on the screen.
     */
    private void findControls(View view) {
        // Called from the program-settings callback after every map is filled. The adapters take
        // copies of the map values at this point.
        mProgramSettingRecycler = (RecyclerView) view.findViewById(R.id.programs_setting_recycler);
        mProgramSettingAdapter = new ProgramSettingListRecyclerAdapter(mProgramMenuItems);
        mProgramSettingRecycler.setAdapter(mProgramSettingAdapter);
        mProgramSettingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProgramSettingRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.item_divider));
        mProgramSettingAdapter.setOnItemClickListener(mProgramSettingItemOnClicked);

        mSaveButton = (Button) view.findViewById(R.id.programs_setting_save_button);
        // Attaching the listener here, and not in onCreateView, keeps the save from running while
        // mProgramSetting is still null.
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        // Spinners, switches and fields are looked up inside their own section layout, not the
        // root view.
        mTrackingPrefSpinner = (Spinner) mGeneralSettingsView.findViewById(R.id.programs_setting_general_setting_track_preference_spinner);
        mTimezoneSpinner = (Spinner) mGeneralSettingsView.findViewById(R.id.programs_setting_general_setting_timezone_spinner);
        mDurationDisplaySpinner = (Spinner) mGeneralSettingsView.findViewById(R.id.programs_setting_general_setting_duration_display_format_spinner);

        // new ArrayList copies the values in HashMap iteration order, and that is the order the
        // spinner shows.
        mTrackingPrefSpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mTrackingPreferences.values()));
        mTimezoneSpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mTimeZones.values()));
        mDurationDisplaySpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mDurationDisplayFormats.values()));

        mTrackingPrefSpinner.setAdapter(mTrackingPrefSpinnerAdapter);
        mTimezoneSpinner.setAdapter(mTimezoneSpinnerAdapter);
        mDurationDisplaySpinner.setAdapter(mDurationDisplaySpinnerAdapter);

        mCoordinateDisplaySpinner = (Spinner) mMapSettingsView.findViewById(R.id.programs_setting_map_setting_coordinate_display_format_spinner);
        mDistanceUnitDisplaySpinner = (Spinner) mMapSettingsView.findViewById(R.id.programs_setting_map_setting_distance_unit_spinner);
        mAltitudeDisplaySpinner = (Spinner) mMapSettingsView.findViewById(R.id.programs_setting_map_setting_altitude_unit_spinner);
        mVehicleClusteringSwitch = (Switch) mMapSettingsView.findViewById(R.id.programs_setting_map_setting_vehicle_clustering_switch);

        mCoordinateDisplaySpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mCoordinateDisplayFormat.values()));
        mDistanceUnitDisplaySpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mDistanceUnits.values()));
        mAltitudeDisplaySpinnerAdapter = new ProgramSettingSpinnerAdapter(getActivity(), R.layout.row_spinner, new ArrayList<String>(mHeightUnits.values()));

        mCoordinateDisplaySpinner.setAdapter(mCoordinateDisplaySpinnerAdapter);
        mDistanceUnitDisplaySpinner.setAdapter(mDistanceUnitDisplaySpinnerAdapter);
        mAltitudeDisplaySpinner.setAdapter(mAltitudeDisplaySpinnerAdapter);

        // Only the buildings section has a control, its grouping switch.
        mBuildingClusteringSwitch = (Switch) mBuildingsSettingsView.findViewById(R.id.programs_setting_buildings_cluster_switch);

        // The five duration fields are read back and validated in the save listener.
        mFirstFaultTimeEdittext = (EditText) mDurationSettingsView.findViewById(R.id.programs_setting_duration_first_fault_time_edittext);
        mSecondFaultTimeEdittext = (EditText) mDurationSettingsView.findViewById(R.id.programs_setting_duration_second_fault_time_edittext);
        mCommErrorVehicleEdittext = (EditText) mDurationSettingsView.findViewById(R.id.programs_setting_duration_display_comm_error_vehicle_edittext);
        mVehicleAlarmIconDurationEdittext = (EditText) mDurationSettingsView.findViewById(R.id.programs_setting_duration_vehicle_alarm_icon_duration_edittext);
        mVehicleAlarmInfoDurationEdittext = (EditText) mDurationSettingsView.findViewById(R.id.programs_setting_duration_vehicle_alarm_info_duration_edittext);

    }

    /**
     * Fills related hashes
     */
    private void fillHash() {
        // All six maps are created before getTimeZoneList is called, so its callback always has a
        // map to fill.
        mTimeZones = new HashMap<>();
        mTrackingPreferences = new HashMap<>();
        mDurationDisplayFormats = new HashMap<>();
        mCoordinateDisplayFormat = new HashMap<>();
        mDistanceUnits = new HashMap<>();
        mHeightUnits = new HashMap<>();

        // Starts the chain of time zones, then program settings. The fixed maps below are filled
        // in the same call, before any control is built.
        getTimeZoneList();

        // Keys are ProgramSettingsConstants values as stored in ProgramSetting, and labels are
        // localized strings. The save lookup needs the labels within each map to be distinct.
        mTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Plate, getActivity().getString(R.string.deviceLabelLicensePlate));
        mTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Node, getActivity().getString(R.string.deviceLabelDeviceNo));
        mTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Driver, getActivity().getString(R.string.deviceLabelDriver));
        mTrackingPreferences.put(ProgramSettingsConstants.TrackingPreference.Crew, getActivity().getString(R.string.deviceLabelCrew));

        mDurationDisplayFormats.put(ProgramSettingsConstants.DurationDisplayFormat.SeparateColumns, getActivity().getString(R.string.durationDisplayFormatSeparateColumns));
        mDurationDisplayFormats.put(ProgramSettingsConstants.DurationDisplayFormat.InHours, getActivity().getString(R.string.durationDisplayFormatInHours));
        mDurationDisplayFormats.put(ProgramSettingsConstants.DurationDisplayFormat.InMinutes, getActivity().getString(R.string.durationDisplayFormatInMinutes));
        mDurationDisplayFormats.put(ProgramSettingsConstants.DurationDisplayFormat.InSeconds, getActivity().getString(R.string.durationDisplayFormatInSeconds));
        mDurationDisplayFormats.put(ProgramSettingsConstants.DurationDisplayFormat.SameColumn, getActivity().getString(R.string.durationDisplayFormatSameColumn));

        mCoordinateDisplayFormat.put(ProgramSettingsConstants.CoordinateDisplayFormat.DecimalDegrees, getActivity().getString(R.string.coordinateDisplayFormatDecimalDegrees));
        mCoordinateDisplayFormat.put(ProgramSettingsConstants.CoordinateDisplayFormat.DegreesMinutesSeconds, getActivity().getString(R.string.coordinateDisplayFormatDegreesMinutesSeconds));
        mCoordinateDisplayFormat.put(ProgramSettingsConstants.CoordinateDisplayFormat.UniversalTransverseMercator, getActivity().getString(R.string.coordinateDisplayFormatUniversalTransverseMercator));

        mDistanceUnits.put(ProgramSettingsConstants.DistanceUnit.Km, getActivity().getString(R.string.unitTitleKilometer));
        mDistanceUnits.put(ProgramSettingsConstants.DistanceUnit.Mile, getActivity().getString(R.string.unitTitleMile));
        mDistanceUnits.put(ProgramSettingsConstants.DistanceUnit.NauticalMile, getActivity().getString(R.string.unitTitleNauticalMile));

        mHeightUnits.put(ProgramSettingsConstants.HeightUnit.Meter, getActivity().getString(R.string.unitTitleMeter));
        mHeightUnits.put(ProgramSettingsConstants.HeightUnit.Feet, getActivity().getString(R.string.unitTitleFeet));
    }

    /**
     * Lists items are added to adapter list.
     */
    private void addItemsToList(View view) {
        // Each layout is taken from the root view so that its menu item can show it when clicked.
        mGeneralSettingsView = (RelativeLayout) view.findViewById(R.id.programs_setting_general_setting);
        mMapSettingsView = (RelativeLayout) view.findViewById(R.id.programs_setting_map_setting);
        mBuildingsSettingsView = (RelativeLayout) view.findViewById(R.id.programs_setting_buildings);
        mDurationSettingsView = (RelativeLayout) view.findViewById(R.id.programs_setting_duration);

        mProgramMenuItems = new ArrayList<>();
        // The add order fixes the adapter positions: 0 general, 1 map, 2 buildings, 3 duration.
        mProgramMenuItems.add(new SettingsMenuItemPrograms(R.drawable.list_icon_settings, R.string.programSettingsPageGeneralSettingsText, mGeneralSettingsView));
        mProgramMenuItems.add(new SettingsMenuItemPrograms(R.drawable.ic_labels_map, R.string.programSettingsPageMapText, mMapSettingsView));
        mProgramMenuItems.add(new SettingsMenuItemPrograms(R.drawable.ic_buildings, R.string.programSettingsPageRegionText, mBuildingsSettingsView));
        mProgramMenuItems.add(new SettingsMenuItemPrograms(R.drawable.ic_timeinterval, R.string.programSettingsPageTimeText, mDurationSettingsView));
    }

    /**
     * Returns whether changed duration
     *
     * @return true, if no changes in duration otherwise false
     */
    private boolean isDurationSame() {
        // Each stored int is turned into text and compared with its field, and all five must match
        // for true. Example: stored 30 matches "30" but not "030" or "30 ". mProgramSetting is
        // already set here, because the save listener exists only after a load.
        return ((String.valueOf(mProgramSetting.getGpsSignalFailureDuration()).equals(mFirstFaultTimeEdittext.getText().toString())) &&
                (String.valueOf(mProgramSetting.getCommErrorDuration()).equals(mSecondFaultTimeEdittext.getText().toString())) &&
                (String.valueOf(mProgramSetting.getCommErrorVehicleDisplayDuration()).equals(mCommErrorVehicleEdittext.getText().toString())) &&
                (String.valueOf(mProgramSetting.getAlarmIconDisplayDuration()).equals(mVehicleAlarmIconDurationEdittext.getText().toString())) &&
                (String.valueOf(mProgramSetting.getAlarmInformationDisplayDuration()).equals(mVehicleAlarmInfoDurationEdittext.getText().toString())));
    }

    /**
     * Parser string to integer from given text
     */
    private int parseInt(String textInt) {
        try {
            // Empty, non-numeric or out-of-range text, such as "", "12a" or "3000000000", gives
            // Integer.MAX_VALUE instead of throwing, and the save refuses it.
            return Integer.parseInt(textInt);
        } catch (Exception err) {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Reverse lookup by a linear scan. When labels repeat, the first entry in iteration order
     * wins, and no match returns null. Example: the label for TrackingPreference.Driver gives back
     * that key.
     */
    private String getStringKeyByValueFromHash(HashMap<String, String> hash, String text) {
        for (Map.Entry<String, String> entry : hash.entrySet()) {
            if (entry.getValue().equals(text)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The same scan for integer keys. When nothing matches it returns 0, and the caller stores
     * that 0 as the setting's value.
     */
    private int getIntegerKeyByValueFromHash(HashMap<Integer, String> hash, String text) {
        for (Map.Entry<Integer, String> entry : hash.entrySet()) {
            if (entry.getValue().equals(text)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    /**
     * TimeZoneList is gathered from webservice.
     */
    private void getTimeZoneList() {
        // The progress shown here is hidden in getProgramSettings' callback, or here if this
        // request fails.
        showProgress(getActivity().getString(R.string.commonLoading));
        // Time zones fill mTimeZones before the program settings are requested, because the
        // time-zone spinner and its selection are built from this map.
        Repository.instance().getTimeZoneList(new WebRequestManagerCallback() {
            @Override
            public void call(boolean isError, String response_body) {
                if (!isError) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    TimeZoneResponse timeZoneResponse = gson.fromJson(response_body, TimeZoneResponse.class);
                    if (timeZoneResponse.getError() == null) {
                        for (TimeZone timeZone : timeZoneResponse.getResult()) {
                            // A repeated value keeps the last name. A repeated name makes the save
                            // lookup return whichever value comes first.
                            mTimeZones.put(timeZone.getValue(), timeZone.getName());
                        }
                        // Once the UI is gone, the second request is not started.
                        if (!isFragmentUIActive()) return;
                        getProgramSettings();
                    } else {
                        // On an error reply the chain stops here, so the controls are never built
                        // and save stays unavailable.
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(timeZoneResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                        hideProgress();
                    }
                } else {
                    hideProgress();
                }
            }
        });
    }

    /**
     * ProgramSettings is gathered from webservice.
     */
    private void getProgramSettings() {
        // Runs only from the time-zone callback, so every map is filled before findControls builds
        // the spinners from them.
        Repository.instance().getProgramSettings(new WebRequestManagerCallback() {
            @Override
            public void call(boolean isError, String response_body) {
                if (!isError) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    ProgramSettingResponse programSettingResponse = gson.fromJson(response_body, ProgramSettingResponse.class);
                    if (programSettingResponse.getError() == null) {
                        mProgramSetting = programSettingResponse.getResult();
                        // Controls are found and adapters built only now, after both replies have
                        // arrived.
                        findControls(mView);

                        // Each stored key is turned into its label, and the label into its
                        // position in that spinner's adapter.
                        int trackPosition = mTrackingPrefSpinnerAdapter.getPosition(mTrackingPreferences.get(mProgramSetting.getTrackingPrefence()));
                        mTrackingPrefSpinner.setSelection(trackPosition, true);

                        int timezonePosition = mTimezoneSpinnerAdapter.getPosition(mTimeZones.get(mProgramSetting.getTimeZone()));
                        mTimezoneSpinner.setSelection(timezonePosition, true);

                        int durationDisplayPosition = mDurationDisplaySpinnerAdapter.getPosition(mDurationDisplayFormats.get(mProgramSetting.getDurationDisplayFormat()));
                        mDurationDisplaySpinner.setSelection(durationDisplayPosition);

                        // The switches take the stored grouping booleans directly.
                        mVehicleClusteringSwitch.setChecked(mProgramSetting.getVehicleGrouping());

                        int coordinateDisplayPosition = mCoordinateDisplaySpinnerAdapter.getPosition(mCoordinateDisplayFormat.get(mProgramSetting.getCoordinateDisplayFormat()));
                        mCoordinateDisplaySpinner.setSelection(coordinateDisplayPosition, true);

                        int distancePositon = mDistanceUnitDisplaySpinnerAdapter.getPosition(mDistanceUnits.get(mProgramSetting.getDistanceUnit()));
                        mDistanceUnitDisplaySpinner.setSelection(distancePositon, true);

                        int altitudePosition = mAltitudeDisplaySpinnerAdapter.getPosition(mHeightUnits.get(mProgramSetting.getHeightUnit()));
                        mAltitudeDisplaySpinner.setSelection(altitudePosition, true);

                        mBuildingClusteringSwitch.setChecked(mProgramSetting.getBuildingGrouping());

                        // Durations are written as plain decimal text, the same form
                        // isDurationSame compares against, so an untouched field counts as
                        // unchanged.
                        mFirstFaultTimeEdittext.setText(String.valueOf(mProgramSetting.getGpsSignalFailureDuration()));
                        mSecondFaultTimeEdittext.setText(String.valueOf(mProgramSetting.getCommErrorDuration()));
                        mCommErrorVehicleEdittext.setText(String.valueOf(mProgramSetting.getCommErrorVehicleDisplayDuration()));
                        mVehicleAlarmIconDurationEdittext.setText(String.valueOf(mProgramSetting.getAlarmIconDisplayDuration()));
                        mVehicleAlarmInfoDurationEdittext.setText(String.valueOf(mProgramSetting.getAlarmInformationDisplayDuration()));
                    } else
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(programSettingResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                }
                // Hides the progress shown in getTimeZoneList, whichever way this request ends.
                hideProgress();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns true and consumes the press when a section was open and has been closed. Returns
        // false when the list is already showing or the controls are not built yet, leaving the
        // press to the caller.
        if (mProgramSettingRecycler != null) {
            if (mProgramSettingRecycler.getVisibility() != View.VISIBLE) {
                mGeneralSettingsView.setVisibility(View.GONE);
                mMapSettingsView.setVisibility(View.GONE);
                mBuildingsSettingsView.setVisibility(View.GONE);
                mDurationSettingsView.setVisibility(View.GONE);
                mProgramSettingRecycler.setVisibility(View.VISIBLE);
                mSaveButton.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }
}
