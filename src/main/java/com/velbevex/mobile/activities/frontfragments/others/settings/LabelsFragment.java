/*
 * Shows a settings screen where label options fetched from the server are sorted into five group
 * lists, offered as a menu of categories, and edited in a second list before being saved back. On
 * view creation the fragment requests labels; the callback buckets each Label by its group string,
 * copies its selected flag into a working flag, and only then builds the category menu and wires
 * the controls. Tapping a category swaps the menu for that category's selection list and shows the
 * save button; back reverses the swap. Saving sends all five lists and, on success, copies each
 * working flag into the selected flag, logs the count and applies the settings.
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
import com.velbevex.mobile.adapters.LabelsListRecyclerAdapter;
import com.velbevex.mobile.adapters.RecyclerItemOnClickListener;
import com.velbevex.mobile.adapters.SettingItemSelectionRecyclerAdapter;
import com.velbevex.mobile.models.SettingsMenuItemLabels;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.models.serverresponses.setting.labels.Label;
import com.velbevex.mobile.models.serverresponses.setting.labels.LabelsResponse;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

public class LabelsFragment extends FrontFragmentBase {
    private View mView;
    private RecyclerView mLabelsRecycler;
    private RecyclerView mItemSelectionRecycler;
    private LabelsListRecyclerAdapter mLabelsListAdapter;
    private SettingItemSelectionRecyclerAdapter mItemSelectionAdapter;

    /**
     * Category entries for the menu, built by addLabelsToList; null until the first successful
     * load. That is why controls are only wired after the data arrives.
     */
    private ArrayList<SettingsMenuItemLabels> mLabels;

    /**
     * Buckets keyed by group, recreated empty on each load and filled by the response callback.
     * The save handler reads these lists directly. A label whose group matches none of the five
     * constants lands in no bucket and is never saved.
     */
    private ArrayList<Label> mVehicleLabelsSelectionItems;
    private ArrayList<Label> mTemperatureLabelsSelectionItems;
    private ArrayList<Label> mMapLabelsSelectionItems;
    private ArrayList<Label> mOthersLabelsSelectionItems;
    private ArrayList<Label> maAttributeLabelsSelectionItems;

    private Button mSaveButton;
    /**
     * Compared with equals against each Label's group. The groups are distinct, so the order of
     * the if chain does not change where a label goes.
     */
    private static String GROUP_VEHICLE = "vehicle";
    private static String GROUP_TEMPERATURE = "temperature";
    private static String GROUP_MAP = "map";
    private static String GROUP_ATTRIBUTE = "attribute";
    private static String GROUP_OTHER = "other";

    private RecyclerItemOnClickListener mLabelsListItemOnClicked = new RecyclerItemOnClickListener() {
        @Override
        public void onItemClicked(int position, RecyclerView.ViewHolder viewHolder) {
            // Position indexes mLabels in menu order: vehicle, temperature, map, attribute, other.
            // Attribute comes before other here, unlike the constant order. For example, position
            // 3 loads the attribute labels.
            mItemSelectionAdapter.reloadData(mLabels.get(position).getSelectionItems());
            mItemSelectionRecycler.setVisibility(View.VISIBLE);
            mLabelsRecycler.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
        }
    };

    protected int getContentView() {
        return R.layout.front_fragment_labels_setting;
    }

    protected String getTitle() {
        return getActivity().getString(R.string.settingsPageTitleEtiketList);
    }

    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view before any data exists; findControls runs later, from the response
        // callback.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        showProgress(getActivity().getString(R.string.commonLoading));
        getLabels();
        return mView;
    }

    /**
     * Requires mLabels to be filled, since both adapters are built from it. The selection adapter
     * is seeded with the first entry (vehicle) so it has data before any tap; the click listener
     * replaces that data through reloadData.
     */
    private void findControls(View view) {
        mSaveButton = (Button)view.findViewById(R.id.labels_setting_save_button);
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        mLabelsRecycler = (RecyclerView) view.findViewById(R.id.labels_setting_recyclerview);
        mLabelsListAdapter = new LabelsListRecyclerAdapter(mLabels);
        mLabelsRecycler.setAdapter(mLabelsListAdapter);
        mLabelsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLabelsRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        mLabelsListAdapter.setOnItemClickListener(mLabelsListItemOnClicked);

        mItemSelectionRecycler = (RecyclerView) view.findViewById(R.id.item_selection_recycler);
        mItemSelectionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mItemSelectionRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        mItemSelectionAdapter = new SettingItemSelectionRecyclerAdapter(getActivity(),
                mLabels.get(0).getSelectionItems());
        mItemSelectionRecycler.setAdapter(mItemSelectionAdapter);
    }

    private void getLabels(){
        showProgress(getActivity().getString(R.string.commonLoading));
        mVehicleLabelsSelectionItems = new ArrayList<>();
        mTemperatureLabelsSelectionItems = new ArrayList<>();
        mMapLabelsSelectionItems = new ArrayList<>();
        mOthersLabelsSelectionItems = new ArrayList<>();
        maAttributeLabelsSelectionItems = new ArrayList<>();
        Repository.instance().getLabels(new WebRequestManagerCallback() {

            @Override
            public void call(boolean hasException, String responseData) {
                // The response can arrive after the fragment is detached. Returning here skips
                // parsing and also skips hideProgress.
                if (getActivity() == null)
                    return;
                if(!hasException)
                {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    LabelsResponse response = gson.fromJson(responseData, LabelsResponse.class);
                    // A null error means success; otherwise the code is mapped to a string
                    // resource and shown as a toast.
                    if(response.getError() == null) {
                        for (Label item : response.getResult()){
                            if(item.getGroup().equals(GROUP_VEHICLE))
                                mVehicleLabelsSelectionItems.add(item);
                            else if(item.getGroup().equals(GROUP_TEMPERATURE))
                                mTemperatureLabelsSelectionItems.add(item);
                            else if(item.getGroup().equals(GROUP_MAP))
                                mMapLabelsSelectionItems.add(item);
                            else if(item.getGroup().equals(GROUP_OTHER))
                                mOthersLabelsSelectionItems.add(item);
                            else if(item.getGroup().equals(GROUP_ATTRIBUTE))
                                maAttributeLabelsSelectionItems.add(item);
                            // Starts the working flag from the stored selection. Saving later
                            // commits the working flag back into the selected flag, so an unsaved
                            // edit never changes the stored value. Unmatched labels still get this
                            // copy.
                            item.setSelectedTemp(item.getSelected());
                        }

                        addLabelsToList();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                } // if(!hasException)
                // Reached on success, on server error and on a transport exception, so the
                // progress indicator is cleared in every case except detachment.
                hideProgress();
            }
        });
    }

    /**
     * Entry order fixes the menu positions used by mLabelsListItemOnClicked. It runs again on
     * every reload, creating new adapters.
     */
    private void addLabelsToList() {
        mLabels = new ArrayList<SettingsMenuItemLabels>();
        mLabels.add(new SettingsMenuItemLabels(R.drawable.ic_labels_vehicle, R.string.labelListPageVehicleText, mVehicleLabelsSelectionItems));
        mLabels.add(new SettingsMenuItemLabels(R.drawable.ic_labels_temperature, R.string.labelListPageTemperatureText, mTemperatureLabelsSelectionItems));
        mLabels.add(new SettingsMenuItemLabels(R.drawable.ic_labels_map, R.string.labelListPageMapText, mMapLabelsSelectionItems));
        mLabels.add(new SettingsMenuItemLabels(R.drawable.ic_labels_vehicle_prop, R.string.labelListPageVehicleFeaturesText, maAttributeLabelsSelectionItems));
        mLabels.add(new SettingsMenuItemLabels(R.drawable.ic_labels_others, R.string.labelListPageOtherText, mOthersLabelsSelectionItems));
        findControls(mView);
    }

    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress(getActivity().getString(R.string.commonLoading));
            // The list is concatenated as vehicle, temperature, map, other, attribute, a different
            // order from the menu.
            final ArrayList<Label> labelsToBeSaved = new ArrayList<>();
            for (Label item : mVehicleLabelsSelectionItems) {
                labelsToBeSaved.add(item);
            }
            for (Label item : mTemperatureLabelsSelectionItems) {
                labelsToBeSaved.add(item);
            }
            for (Label item : mMapLabelsSelectionItems) {
                labelsToBeSaved.add(item);
            }
            for (Label item : mOthersLabelsSelectionItems) {
                labelsToBeSaved.add(item);
            }
            for (Label item : maAttributeLabelsSelectionItems) {
                labelsToBeSaved.add(item);
            }

            Repository.instance().saveLabels(labelsToBeSaved, new WebRequestManagerCallback() {
                @Override
                public void call(boolean hasException, String responseData) {
                    if(!hasException)
                    {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse response = gson.fromJson(responseData, ArvResponse.class);
                        if(response.getError() == null) {

                            int selectedLabelCount = 0;
                            // Commits and counts in one pass. For example, three labels whose
                            // working flags are true, false, true end with those selected flags
                            // and a count of 2.
                            for(Label item : labelsToBeSaved){

                                item.setSelected(item.isSelectedTemp());
                                if(item.isSelectedTemp())
                                    selectedLabelCount++;
                            }

                            AnalyticsLogger.getInstance().logEvent("Label Settings Screen", "Total selected label count", selectedLabelCount);

                            // The repository update and map refresh run before the activity check,
                            // so the saved settings are applied even if the fragment has detached.
                            Repository.instance().applyLabelSettings(labelsToBeSaved);
                            GroupsFilter.instance().refreshDevicesOnMap();
                            // A detached fragment returns here and skips hideProgress.
                            if (getActivity() == null)
                                return;
                            Toast.makeText(getActivity(), getActivity().getString(R.string.settingsSaved), Toast.LENGTH_SHORT).show();
                            // The selection list is showing at this point, so this swaps back to
                            // the category menu rather than leaving the screen.
                            onBackPressed();
                        }
                        else
                        {
                            if (getActivity() == null)
                                return;
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                    } // if(!hasException)
                    // Not reached when the fragment was detached; in that case the early returns
                    // above skip it.
                    hideProgress();
                }
            });
        }
    };

    @Override
    public boolean onBackPressed() {

        if(mLabelsRecycler != null){
            if(mLabelsRecycler.getVisibility() == View.VISIBLE)
                return false;
            mSaveButton.setVisibility(View.GONE);
            mLabelsRecycler.setVisibility(View.VISIBLE);
            mItemSelectionRecycler.setVisibility(View.GONE);
            return true;
        }

        return false;
    }
}
