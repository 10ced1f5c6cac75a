package com.velbevex.mobile.activities.frontfragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mapsearchview.view.SearchView;
import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.AlarmListRecyclerAdapter;
import com.velbevex.mobile.grid.GridHeaderItem;
import com.velbevex.mobile.grid.GridItemViewType;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.grid.GridViewDelegate;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.IGroupsFilterListener;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * This Fragment class shows all alarms as a table or as a list. This Fragment provides an interface to the user to
 * switch between grid and list and edit grid columns.
 */
public class AlarmListFragment extends FrontFragmentBase implements IGroupsFilterListener, GridViewDelegate, SearchView.SearchEventListener {

    /**
     * Field for ArvAlarm table.
     */
    private GridView<ArvAlarm> mGridView;

    /**
     * Field that holds filtered alarm array list by text search.
     */
    private ArrayList<ArvAlarm> mFilteredAlarmsBySearch = new ArrayList<>();

    /**
     * Search view that contains the alarm list.
     */
    private SearchView mSearchView;

    /**
     * Adapter for RecyclerView.
     */
    private AlarmListRecyclerAdapter mRecyclerViewAdapter;

    /**
     * Vertical list that shows the alarms.
     */
    private RecyclerView mRecyclerView;

    /**
     * Text field to keep text which is searched.
     */
    private String mSearchText;

    /**
     * Switch image view for switching between list and grid.
     */
    private ImageView mSwipeImageView;

    /**
     * Back button.
     */
    private Button mBackButton;

    /**
     * ImageView to show editing column image.
     */
    private ImageView mEditingButton;

    /**
     * Button to save chosen columns.
     */
    private Button mEditingSaveButton;

    /**
     * Button to undo changes about the order and visibility of the columns.
     */
    private Button mEditingCancelButton;

    /**
     * Field that indicates grid or vertical list.
     */
    private boolean mIsGrid = false;

    /**
     * Header information for grid columns.
     */
    ArrayList<GridHeaderItem> mHeaderItems = new ArrayList<>();

    /**
     * Flag that is set once the grid has been filled by the background thread.
     */
    private boolean isGridReady = false;

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarAlarms);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_alarm_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Assigning parent's background color.
        getActivity().findViewById(R.id.fragment_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_white));

        mGridView = v.findViewById(R.id.alarm_list_grid_view);
        // The column titles come from this context, which stays valid if the user leaves first.
        final Context context = getActivity();

        // Grid columns are prepared on a background thread.
        Runnable gridColoumnControlRunnable = new Runnable() {
            @Override
            public void run() {
                // Saved grid column settings as JSON, or null when none were saved.
                String alarmListGridColumns = Repository.instance().getLocalDBManager().getAlarmListGridColumns();

                // Null means no settings were ever saved, so the default five columns are built.
                if (alarmListGridColumns == null) {
                    // Creating default column headers with default visibility and widths.
                    mHeaderItems.clear();
                    mHeaderItems.add(new GridHeaderItem("alarmImageResource", context.getString(R.string.carDataAlarmType), GridItemViewType.ImageView, 250, true));
                    mHeaderItems.add(new GridHeaderItem("deviceNode", context.getString(R.string.carDataDevice), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem("date", context.getString(R.string.carDataDate), GridItemViewType.DateTimeView, 500, true));
                    mHeaderItems.add(new GridHeaderItem("alarmDescription", context.getString(R.string.carDataAlarmInfo), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem("address", context.getString(R.string.carDataAddress), GridItemViewType.TextView, 500, true));
                } else {
                    Gson gson = new GsonBuilder().create();
                    // A saved layout replaces the list object entirely, so column order,
                    // visibility and widths come from the stored JSON.
                    mHeaderItems = gson.fromJson(alarmListGridColumns, new TypeToken<ArrayList<GridHeaderItem>>() {
                    }.getType());
                }

                // Setting columns widths as appropriate for all data.
                setGridColumnWidth();

                // The thread is not tied to the fragment lifecycle and may finish after the
                // activity is gone. When this check fails, the grid is never filled and
                // isGridReady stays false.
                if (getActivity() != null && !getActivity().isFinishing() && isFragmentUIActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setValues(mHeaderItems, GroupsFilter.instance().getShownAlarms());
                            mGridView.setDelegate(AlarmListFragment.this);
                            // Set on the UI thread only after values and delegate are in place.
                            // The grid switch refuses to open until then.
                            isGridReady = true;
                        }
                    });
                }
            }
        };
        Thread t = new Thread(gridColoumnControlRunnable);
        t.start();

        // Fills the derived fields that grid column keys read by reflection (deviceNode,
        // alarmImageResource, alarmDescription), and marks every shown alarm read. This runs on
        // the main thread while the column thread may already be reading these fields.
        for (ArvAlarm alarm : GroupsFilter.instance().getShownAlarms()) {
            setAlarmProperties(alarm);
        }

        mBackButton = v.findViewById(velbevex.main.R.id.back_button);
        mEditingButton = v.findViewById(R.id.alarm_list_editing_image);
        mEditingSaveButton = v.findViewById(R.id.alarm_list_grid_save_button);
        mEditingCancelButton = v.findViewById(R.id.alarm_list_grid_cancel_button);
        mSwipeImageView = v.findViewById(R.id.alarm_list_swipe_view_button);

        // Initializing and setting searchView components.
        mSearchView = v.findViewById(R.id.searchViewAlarm);
        mSearchView.setSearchEventListener(this);

        mRecyclerView = mSearchView.getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewAdapter = new AlarmListRecyclerAdapter(getActivity(), GroupsFilter.instance().getShownAlarms());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        mEditingButton.setOnClickListener(mEditingButtonClicked);
        mEditingSaveButton.setOnClickListener(mEditingSaveButtonClicked);
        mEditingCancelButton.setOnClickListener(mEditingCancelButtonClicked);
        mSwipeImageView.setOnClickListener(mSwipeViewButtonClicked);

        return v;
    }

    /**
     * This method assigns some properties on the alarm.
     * @param alarm selected ArvAlarm instance
     */
    private void setAlarmProperties(ArvAlarm alarm) {
        alarm.setIsRead(true);
        // Requires every alarm to have a device, since getNode is called on it directly.
        alarm.setDeviceNode(alarm.getDevice().getNode());
        alarm.setAlarmImageResource(Utils.getAlarmIcon(alarm.getLastPackage()));
        alarm.setAlarmDescription(ResourceHelper.getString(Utils.getAlarmStringResource(alarm.getLastPackage())));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Alarm and filter callbacks are received only between onResume and onPause.
        GroupsFilter.instance().addListener(this);
        // Grid mode hides the search view with GONE. Reading that visibility after a resume keeps
        // the flag in step with what is on screen.
        mIsGrid = mSearchView.getVisibility() == View.GONE;
        mSearchView.clearIconClicked();
    }

    @Override
    public void onPause() {
        super.onPause();
        GroupsFilter.instance().removeListener(this);
    }

    @Override
    public int getWarningCount() {
        return GroupsFilter.instance().getUnreadAlarms();
    }

    @Override
    public void onDeviceAddedToShownDevices(ArvDevice device, int position) {
    }

    @Override
    public void onDeviceRemovedFromShownDevices(ArvDevice device, int index) {

    }

    @Override
    public void onDeviceUpdatedOnShownDevices(ArvDevice device, int index) {
    }

    @Override
    public void onEditTextFocused() {

    }

    @Override
    public void onGridViewColumnsSaved() {
        Gson gson = new GsonBuilder().create();
        // Uses the same list type token as the read in the column thread, so a saved layout
        // deserializes back to a list of GridHeaderItem.
        String headerItemsJson = gson.toJson(mHeaderItems, new TypeToken<ArrayList<GridHeaderItem>>() {
        }.getType());
        Repository.instance().getLocalDBManager().setAlarmListGridColumns(headerItemsJson);
    }

    /**
     * Editing button click listener to show actual field and hide last field.
     */
    private View.OnClickListener mEditingButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mGridView.startEditing();

            mBackButton.setVisibility(View.GONE);
            mEditingButton.setVisibility(View.GONE);
            mSwipeImageView.setVisibility(View.GONE);
            mEditingSaveButton.setVisibility(View.VISIBLE);
            mEditingCancelButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Editing save button click listener to show last field and save grid header and cancel button and hide current fields.
     */
    private View.OnClickListener mEditingSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // If the grid refuses to end editing, edit mode stays on screen and only a generic
            // error toast is shown.
            if (mGridView.endEditing(true)) {
                mBackButton.setVisibility(View.VISIBLE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mEditingButton.setVisibility(View.VISIBLE);
                mEditingSaveButton.setVisibility(View.GONE);
                mEditingCancelButton.setVisibility(View.GONE);

                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table settings saved", "On alarm list");
            } else
                Toast.makeText(getActivity(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Editing cancel button click listener to show last field and hide current fields.
     */
    private View.OnClickListener mEditingCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel ignores the result and always restores the normal toolbar.
            mGridView.endEditing(false);

            mBackButton.setVisibility(View.VISIBLE);
            mSwipeImageView.setVisibility(View.VISIBLE);

            mEditingButton.setVisibility(View.VISIBLE);
            mEditingSaveButton.setVisibility(View.GONE);
            mEditingCancelButton.setVisibility(View.GONE);
        }
    };

    /**
     * Swipe view click listener to show grid or vertical list.
     */
    private View.OnClickListener mSwipeViewButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Show vertical list
            if (mIsGrid) {
                mGridView.setVisibility(View.GONE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the edit button's space in the layout, unlike GONE.
                mEditingButton.setVisibility(View.INVISIBLE);
                mSwipeImageView.setImageResource(R.drawable.ic_list);
            }
            // Show grid
            else {

                if (!isGridReady) {
                    Toast.makeText(getContext(), getString(R.string.commonLoading), Toast.LENGTH_SHORT).show();
                    return;
                }

                mGridView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.GONE);
                mEditingButton.setVisibility(View.VISIBLE);
                mSwipeImageView.setImageResource(R.drawable.ic_summary);

                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table clicked", "On alarm list");
            }
            // Reached only after a completed switch. The loading toast path returns early, so the
            // flag is unchanged.
            mIsGrid = !mIsGrid;
        }
    };

    /**
     * Method to set dynamic grid column width by comparing all grid row item length values with it's column value length
     * and getting the max of them.
     */
    private void setGridColumnWidth() {
        try {
            // Holds shownAlarms values.
            ArrayList<ArvAlarm> shownAlarms = GroupsFilter.instance().getShownAlarms();

            // Getting length of column values and setting it as width
            for (GridHeaderItem headerItem : mHeaderItems) {
                // Starts setting width according to it's header name.
                headerItem.setWidth(Utils.textWidth(headerItem.getValue()));

                for (ArvAlarm alarm : shownAlarms) {
                    // Each header key must name a field declared on the alarm's runtime class,
                    // because superclass fields are not searched. A key that does not match
                    // throws, and the catch below ends the whole pass, so the remaining headers
                    // keep the widths they had.
                    Field field = alarm.getClass().getDeclaredField(headerItem.getKey());
                    field.setAccessible(true);
                    Object value = field.get(alarm);

                    // Gets length of value and compares with width, takes max of them.
                    if (value != null && !headerItem.getKey().equals("alarmImageResource")) {
                        headerItem.setWidth(Math.max(headerItem.getWidth(), Utils.textWidth(String.valueOf(value))));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlarmReceived(final ArvAlarm alarm) {
        Log.e("TAGTAGAlarmList", "onAlarmReceived: " + alarm.alarmDescription);
        setAlarmProperties(alarm);

        // Views and adapters are only touched inside this posted block on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When searchView is not empty.
                if (mSearchText != null) {
                    // The grid shows every shown alarm, searched or not.
                    setGridColumnWidth();
                    mGridView.refreshData(GroupsFilter.instance().getShownAlarms());

                    // The adapter keeps its own copy of mFilteredAlarmsBySearch, so addItem puts
                    // the alarm at the top of both. A non-matching alarm leaves the list as it is
                    // while a search is active.
                    if (alarm.isTextContainsIgnoreCase(mSearchText)) {
                        mFilteredAlarmsBySearch.add(0, alarm);
                        mRecyclerViewAdapter.addItem(alarm);
                        return;
                    }
                }

                // When searchView is empty
                else {
                    ArrayList<ArvAlarm> alarms = GroupsFilter.instance().getShownAlarms();

                    // Widths are recomputed so text from the new alarm can widen its columns
                    // before both views reload.
                    setGridColumnWidth();

                    mRecyclerViewAdapter.reloadData(alarms);
                    mGridView.refreshData(alarms);
                }
            }
        });
    }

    @Override
    public void onTextFieldCleaned() {
        mSearchText = null;
        mSearchView.hideError();

        // A fresh adapter over the full shown list replaces the filtered one.
        mRecyclerViewAdapter = new AlarmListRecyclerAdapter(getActivity(), GroupsFilter.instance().getShownAlarms());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }

    @Override
    public void doSearch(String text) {
        // An empty query is treated the same as a cleared field and shows every shown alarm.
        if (text.length() == 0) {
            mSearchText = null;
            mRecyclerViewAdapter = new AlarmListRecyclerAdapter(getActivity(), GroupsFilter.instance().getShownAlarms());
        } else {
            mSearchText = text;

            // The list is cleared in place, and a new adapter is then built over it.
            mFilteredAlarmsBySearch.clear();

            for (ArvAlarm alarm : GroupsFilter.instance().getShownAlarms()) {
                if (alarm.isTextContainsIgnoreCase(text)) {
                    mFilteredAlarmsBySearch.add(alarm);
                }
            }

            // With no matches the error text is shown, and the adapter is still set with the empty
            // list.
            if (mFilteredAlarmsBySearch.size() == 0) {
                mSearchView.showError(getString(R.string.searchAlarmNoResult));
            } else {
                mSearchView.hideError();
            }

            mRecyclerViewAdapter = new AlarmListRecyclerAdapter(getActivity(), mFilteredAlarmsBySearch);
        }
        mRecyclerView.setAdapter(mRecyclerViewAdapter);
    }
}
