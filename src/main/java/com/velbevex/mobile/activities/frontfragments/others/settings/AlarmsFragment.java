/*
 * Shows alarm settings in seven groups, lets the user open one group to edit its alarms, and sends
 * every alarm back to the server on save. On view creation the group lists are created and a
 * request for the stored settings starts; its callback sorts each alarm into one of seven lists by
 * group key, and the same list objects are handed to the group menu entries. Tapping a group swaps
 * the group list for a selection list of that group's alarms and shows the save button, and back
 * swaps them again. Saving joins all seven lists, counts enabled push alarms for analytics and
 * posts the whole set.
 */
package com.velbevex.mobile.activities.frontfragments.others.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.AlarmSettingItemSelectionRecyclerAdapter;
import com.velbevex.mobile.adapters.AlarmSettingListAdapter;
import com.velbevex.mobile.adapters.RecyclerItemOnClickListener;
import com.velbevex.mobile.models.SettingsMenuItemAlarmLabels;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.models.serverresponses.setting.alarms.AlarmSetting;
import com.velbevex.mobile.models.serverresponses.setting.alarms.AlarmsLabelResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class AlarmsFragment extends FrontFragmentBase {
    /**
     * Group keys are compared with exact, case-sensitive equals against each alarm's group in the
     * load callback; an alarm whose group matches none of these seven goes into no list, so it is
     * neither shown nor sent on save.
     */
    private static String GROUP_VEHICLE = "vehicle";
    private static String GROUP_DEVICE = "device";
    private static String GROUP_SPEED = "speed";
    private static String GROUP_DOOR = "door";
    private static String GROUP_CANBUS = "canbus";
    private static String GROUP_FUEL = "fuel";
    private static String GROUP_OTHER = "other";

    private RecyclerView mAlarmSettingRecycler;
    private AlarmSettingListAdapter mAlarmSettingAdapter;
    private RecyclerView mSelectionItemRecycler;
    private AlarmSettingItemSelectionRecyclerAdapter mSelectionItemAdapter;
    private Button mSaveButton;

    /**
     * Seven menu entries in fixed order, vehicle first; findControls reads index 0 for the initial
     * selection list, so addItemsToList must fill this before findControls runs.
     */
    ArrayList<SettingsMenuItemAlarmLabels> mAlarmListMenuItems;
    /**
     * One list per group, filled by the load callback and read in full by the save handler; the
     * same objects are passed to the menu entries, so they are created once per addItemsToList
     * call and filled in place rather than replaced.
     */
    ArrayList<AlarmSetting> mVehicleAlarmsSelectionItems;
    ArrayList<AlarmSetting> mDeviceAlarmsSelectionItems;
    ArrayList<AlarmSetting> mSpeedAlarmsSelectionItems;
    ArrayList<AlarmSetting> mDoorAlarmsSelectionItems;
    ArrayList<AlarmSetting> mCanbusAlarmsSelectionItems;
    ArrayList<AlarmSetting> mFuelAlarmsSelectionItems;
    ArrayList<AlarmSetting> mOthersAlarmsSelectionItems;

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.settingsPageTitleAlarmSettings);
    }

    /**
     * Get classname.
     *
     * @return Classname.
     */
    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Order matters: findControls builds both adapters from mAlarmListMenuItems and reads its
        // first entry, which exists only after addItemsToList has run.
        addItemsToList();
        findControls(view);

        return view;
    }

    /**
     * Initialize all controls.
     *
     * @param view Inflated view for this fragment.
     */
    private void findControls(View view) {
        mSaveButton = view.findViewById(R.id.alarm_setting_save_button);
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        mAlarmSettingRecycler = (RecyclerView) view.findViewById(R.id.alarm_setting_recycler);
        mAlarmSettingRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAlarmSettingRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));
        mAlarmSettingAdapter = new AlarmSettingListAdapter(mAlarmListMenuItems);
        mAlarmSettingRecycler.setAdapter(mAlarmSettingAdapter);
        mAlarmSettingAdapter.setOnItemClickListener(recyclerItemOnClickListener);

        mSelectionItemRecycler = (RecyclerView) view.findViewById(R.id.alarm_setting_item_selection_recycler);
        mSelectionItemRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSelectionItemRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));
        // The selection list starts with the vehicle group's alarms (entry 0);
        // recyclerItemOnClickListener reloads it with the tapped group's alarms.
        mSelectionItemAdapter = new AlarmSettingItemSelectionRecyclerAdapter(mAlarmListMenuItems.get(0).getSelectionItems());
        mSelectionItemRecycler.setAdapter(mSelectionItemAdapter);
    }

    // Add item for menu list.
    private void addItemsToList() {
        // The loading indicator stays until the callback below calls hideProgress, which it does
        // on every outcome, including a transport error (isError true) that shows no message.
        showProgress(getActivity().getString(R.string.commonLoading));

        mVehicleAlarmsSelectionItems = new ArrayList<>();
        mDeviceAlarmsSelectionItems = new ArrayList<>();
        mSpeedAlarmsSelectionItems = new ArrayList<>();
        mDoorAlarmsSelectionItems = new ArrayList<>();
        mCanbusAlarmsSelectionItems = new ArrayList<>();
        mFuelAlarmsSelectionItems = new ArrayList<>();
        mOthersAlarmsSelectionItems = new ArrayList<>();
        mAlarmListMenuItems = new ArrayList<>();

        // The menu entries below are given the list objects created above, and this callback adds
        // alarms to those same objects whenever it runs.
        Repository.instance().getAlarmSettings(new WebRequestManagerCallback() {
            @Override
            public void call(boolean isError, String responseString) {
                if (!isError) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    AlarmsLabelResponse alarmsLabelResponse = gson.fromJson(responseString, AlarmsLabelResponse.class);
                    // A null error means success; each alarm goes to the first group whose key
                    // matches, e.g. an alarm with group "speed" lands in
                    // mSpeedAlarmsSelectionItems.
                    if (alarmsLabelResponse.getError() == null) {
                        for (AlarmSetting item : alarmsLabelResponse.getAlarmSettings()) {
                            if (item.getGroup().equals(GROUP_VEHICLE)) {
                                mVehicleAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_DEVICE)) {
                                mDeviceAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_SPEED)) {
                                mSpeedAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_DOOR)) {
                                mDoorAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_CANBUS)) {
                                mCanbusAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_FUEL)) {
                                mFuelAlarmsSelectionItems.add(item);
                            } else if (item.getGroup().equals(GROUP_OTHER)) {
                                mOthersAlarmsSelectionItems.add(item);
                            }
                        }
                    } else {
                        // The toast needs an active fragment UI because the message is read
                        // through getActivity(); Utils.getErrorStringResource maps the server
                        // error code to a string resource.
                        if (isFragmentUIActive()) {
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(alarmsLabelResponse.getError().getCode())), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                hideProgress();
            }
        });

        // Entry order here is the order shown in the group list and the position index used by
        // recyclerItemOnClickListener: 0 vehicle, 1 device, 2 speed, 3 door, 4 canbus, 5 fuel, 6
        // other.
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_labels_vehicle, R.string.alarmSettingsPageVehicleText, mVehicleAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_alarms_setting_device, R.string.alarmSettingsPageDeviceText, mDeviceAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_alarms_setting_speed, R.string.alarmSettingsPageSpeedText, mSpeedAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_alarms_setting_door, R.string.alarmSettingsPageDoorText, mDoorAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_alarms_setting_canbus, R.string.alarmSettingsPageCanbusText, mCanbusAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_alarms_setting_fuel, R.string.alarmSettingsPageFuelText, mFuelAlarmsSelectionItems));
        mAlarmListMenuItems.add(new SettingsMenuItemAlarmLabels(R.drawable.ic_labels_others, R.string.alarmSettingsPageOtherText, mOthersAlarmsSelectionItems));
    }

    /**
     * Maps the tapped row position to the menu entry at the same index, e.g. position 2 reloads
     * the selection list with the speed alarms, then hides the group list and shows the selection
     * list and save button.
     */
    private RecyclerItemOnClickListener recyclerItemOnClickListener = new RecyclerItemOnClickListener() {
        @Override
        public void onItemClicked(int position, RecyclerView.ViewHolder holder) {
            mSelectionItemAdapter.reloadData(mAlarmListMenuItems.get(position).getSelectionItems());
            mAlarmSettingRecycler.setVisibility(View.GONE);
            mSelectionItemRecycler.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sends the alarms of all seven groups, not just the one on screen, joined in the fixed order
     * vehicle, device, speed, door, canbus, fuel, other.
     */
    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgress(getActivity().getString(R.string.commonLoading));

            ArrayList<AlarmSetting> alarmSettingArray = new ArrayList<>();

            for (AlarmSetting item : mVehicleAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mDeviceAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mSpeedAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mDoorAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mCanbusAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mFuelAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            for (AlarmSetting item : mOthersAlarmsSelectionItems) {
                alarmSettingArray.add(item);
            }

            // Counts alarms with push notification on across all groups, e.g. two enabled vehicle
            // alarms and three enabled fuel alarms give 5; after an empty load the count is 0 and
            // an empty list is still sent.
            int alarmCount = 0;

            for (AlarmSetting setting: alarmSettingArray) {
                if (setting.getPushNotification()) {
                    alarmCount++;
                }
            }

            AnalyticsLogger.getInstance().logEvent("Alarm Settings Screen", "Total selected alarm count", alarmCount);

            Repository.instance().saveAlarmSettings(alarmSettingArray, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String responseString) {
                    if (!isError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse response = gson.fromJson(responseString, ArvResponse.class);
                        // On success onBackPressed is called even when the UI is not active; since
                        // the save button is shown only in the selection view, this normally
                        // returns to the group list.
                        if (response.getError() == null) {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.settingsSaved), Toast.LENGTH_SHORT)
                                        .show();
                            }

                            onBackPressed();
                        } else {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }

                    // Runs on every outcome, so the loading indicator shown at the start of
                    // onClick is always cleared.
                    hideProgress();
                }
            });
        }
    };

    /**
     * Returns true after switching from a group's selection view back to the group list, and false
     * when the group list is already visible, leaving the back press unhandled here.
     */
    @Override
    public boolean onBackPressed() {
        if (mAlarmSettingRecycler.getVisibility() != View.VISIBLE) {
            mAlarmSettingRecycler.setVisibility(View.VISIBLE);
            mSelectionItemRecycler.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_alarms_setting;
    }
}
