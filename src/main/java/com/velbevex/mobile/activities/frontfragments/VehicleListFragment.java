/*
 * Shows the devices that GroupsFilter currently lists, either as a swipeable list with search or
 * as a grid with configurable columns, and switches between the two. onCreateView sets up the list
 * adapter at once. It loads the grid on a background thread, which reads the saved columns from
 * the local DB or builds defaults, then measures column widths. Back on the UI thread it fills the
 * grid and only then subscribes to GroupsFilter, whose add, update and remove callbacks refresh
 * both views. While a search is active, mSearchText is non-null and the adapter shows
 * mFilteredDevicesBySearch instead of the full list. Saved column edits are written back as JSON,
 * and a local broadcast switches the groups icon.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.mapsearchview.view.SearchView;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.adapters.VehicleSwipeRecyclerViewAdapter;
import com.velbevex.mobile.grid.GridHeaderItem;
import com.velbevex.mobile.grid.GridItemViewType;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.grid.GridViewDelegate;
import com.velbevex.mobile.grid.GridViewOnItemClickedListener;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.IGroupsFilterListener;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VehicleListFragment extends FrontFragmentBase implements IGroupsFilterListener,
        GridViewDelegate, SearchView.SearchEventListener {

    private Button mBackButton;
    private ImageView mEditingButton;
    private Button mEditingSaveButton;
    private Button mEditingCancelButton;
    private ImageView mGroupsImageView;
    private ImageView mSwipeImageView;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private GridView<ArvDevice> mGridView;
    private VehicleSwipeRecyclerViewAdapter adapter;
    /**
     * Null means no search is active; doSearch sets it, and onTextFieldCleaned or an empty query
     * resets it to null.
     */
    private String mSearchText = null;
    /**
     * The devices that match mSearchText, kept in GroupsFilter order. It is the adapter's list
     * while a search is active, and the add and remove callbacks keep it in step.
     */
    private ArrayList<ArvDevice> mFilteredDevicesBySearch = new ArrayList<>();
    /**
     * True while the grid is visible instead of the search list. onResume derives it again from
     * the search view's visibility.
     */
    private boolean mIsGrid = false;
    /**
     * Set on the UI thread once the grid has its columns and values. The view toggle refuses to
     * show the grid until then.
     */
    private boolean isGridReady = false;
    /**
     * The grid's column definitions, shared by the loader thread, setGridColumnWidth and
     * setGridViewColumns. The Gson result replaces the whole list, while the default path clears
     * and refills it.
     */
    ArrayList<GridHeaderItem> mHeaderItems= new ArrayList<>();
    /**
     * Switches the groups icon on each "onGroupFilteredChanged" local broadcast. A missing
     * isFiltered extra counts as false and shows the plain icon.
     */
    private BroadcastReceiver mGroupFilteredChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isFiltered = intent.getBooleanExtra("isFiltered", false);
            if(isFiltered) {
                mGroupsImageView.setImageResource(R.drawable.menubar_icon_groups_active);
            } else {
                mGroupsImageView.setImageResource(R.drawable.menubar_icon_groups);
            }
        }
    };

    /**
     * Every animation other than a change is reported finished straight away, so rows appear,
     * vanish and move without animation, and isRunning always reports false.
     */
    private RecyclerView.ItemAnimator mItemAnimator = new RecyclerView.ItemAnimator() {
        @Override
        public void runPendingAnimations() {

        }

        // Only change animations do anything: each notifyItemChanged flashes the changed row.
        // The flash runs on its own ValueAnimator, so every holder is handed back as finished at
        // once and nothing is left pending for runPendingAnimations.
        @Override
        public boolean animateChange(RecyclerView.ViewHolder oldHolder, final RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preInfo, RecyclerView.ItemAnimator.ItemHolderInfo postInfo) {

            // Expects each row's itemView to be a SwipeLayout that contains
            // swipe_layout_main_relative. Any other row layout would make this cast throw.
            final RelativeLayout view = (RelativeLayout) ((SwipeLayout)newHolder.itemView).findViewById(R.id.swipe_layout_main_relative);
            highLightRow(view);
            dispatchAnimationFinished(newHolder);

            return false;
        }

        @Override
        public void endAnimation(RecyclerView.ViewHolder item) {

        }

        @Override
        public void endAnimations() {

        }

        @Override
        public boolean isRunning() {
            return false;
        }

        @Override
        public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            dispatchAnimationFinished(viewHolder);
            return false;
        }

        @Override
        public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            dispatchAnimationFinished(viewHolder);
            return false;
        }

        @Override
        public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo) {
            dispatchAnimationFinished(viewHolder);
            return false;
        }
    };

    private GridViewOnItemClickedListener mGridItemClickedListener = new GridViewOnItemClickedListener()
    {
          @Override
          public void onItemClicked(Object o) {
              // Grid rows carry ArvDevice objects, which is why the cast holds. A click centres
              // the main map on the device's coordinates and then leaves this screen through the
              // menu manager's back handling.
              ArvDevice device = (ArvDevice) o;
              Repository.instance().getMainMap().setMapCenter(new ArvLocation(device.getLatitude(), device.getLongitude()), 15, true);
              Repository.instance().getMenuManager().onBackButtonClicked();
          }
    };

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarDevices);
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_vehicle_list;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Sets the activity's fragment_frame background to the transparent_white colour resource
        // while this fragment is shown.
        getActivity().findViewById(R.id.fragment_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_white));

        mGridView = (GridView) view.findViewById(R.id.grid_view);
        // The column titles come from this context, which stays valid if the user leaves first.
        final Context context = getActivity();
        // Loads the saved grid columns (or builds the default set) off the UI thread
        Runnable myRunnable = new Runnable(){
            @Override
            public void run() {
                // A null result means no columns were stored yet, so the default set below is
                // built instead.
                String gridColumnStr = Repository.instance().getLocalDBManager().getVehicleListGridColumns();
                if(gridColumnStr != null)
                {
                    Gson gson = new GsonBuilder().create();
                    mHeaderItems = gson.fromJson(gridColumnStr, new TypeToken<ArrayList<GridHeaderItem>>(){}.getType());
                    // Guarantees that at least one column is visible. If every stored column has
                    // isShown false, the first column is switched on, both shown and shown-temp,
                    // before the list is saved back.
                    boolean flag = false;
                    for(GridHeaderItem gridHeaderItem : mHeaderItems)
                    {
                        if(gridHeaderItem.getIsShown())
                        {
                            flag = true;
                            break;
                        }
                    }
                    if(!flag)
                    {
                        mHeaderItems.get(0).setIsShown(true);
                        mHeaderItems.get(0).setIsShownTemp(true);
                    }

                    // Writes the loaded list, possibly corrected above, back to the local DB. The
                    // default branch does not save here.
                    setGridViewColumns();
                }
                else
                {
                    // Cleared first so the defaults are the only entries, in this order.
                    mHeaderItems.clear();
                    mHeaderItems.add(new GridHeaderItem("stateImageResource", context.getString(R.string.vehicleHistoryGridTitleState), GridItemViewType.ImageView, 150, true));
                    mHeaderItems.add(new GridHeaderItem("nodeId", context.getString(R.string.commonNode), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem( "licensePlate", context.getString(R.string.deviceLabelLicensePlate), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem( "driver", context.getString(R.string.deviceLabelDriver), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem( "crew", context.getString(R.string.deviceLabelCrew), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "serviceNo", context.getString(R.string.deviceLabelServiceNo), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "date", context.getString(R.string.carDataDate), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "speed", context.getString(R.string.deviceLabelSpeed), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "address", context.getString(R.string.vehicleInfoAddress), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem( "nodeGroups", context.getString(R.string.deviceLabelGroup), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleGSM", context.getString(R.string.deviceLabelVehiclePhoneNumber), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "driverGSM", context.getString(R.string.deviceLabelDriverPhoneNumber), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleOwner", context.getString(R.string.deviceLabelOwner), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleType", context.getString(R.string.deviceLabelVehicleType), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleClass", context.getString(R.string.deviceLabelVehicleClass), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleBrand", context.getString(R.string.deviceLabelVehicleBrand), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "vehicleModel", context.getString(R.string.deviceLabelVehicleModel), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "load", context.getString(R.string.deviceLabelLoad), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "scDriver", context.getString(R.string.deviceLabelDriverIdentificationUnit), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "lastPackage", context.getString(R.string.deviceLabelType), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "odometer", context.getString(R.string.deviceLabelOdometer), GridItemViewType.TextView, 500, true));
                    mHeaderItems.add(new GridHeaderItem( "standStill", context.getString(R.string.deviceLabelPauseDuration), GridItemViewType.DurationView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "deviceIdling", context.getString(R.string.deviceLabelIdlingDuration), GridItemViewType.DurationView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "deviceIgnition", context.getString(R.string.deviceLabelIgnitionOnDuration), GridItemViewType.DurationView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "fuelLevel", context.getString(R.string.deviceLabelFuelLevelPercentage), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "fuelVolume", context.getString(R.string.deviceLabelFuelLevelLiter), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "humidity", context.getString(R.string.deviceLabelHumidity), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "humidityDate", context.getString(R.string.deviceLabelHumidityInfoDate), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem("temperature", context.getString(R.string.labelListPageTemperatureText), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "route", context.getString(R.string.deviceLabelRoute), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "routeDeparture", context.getString(R.string.deviceLabelRouteViolation), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "region", context.getString(R.string.deviceLabelBuilding_Region), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "road", context.getString(R.string.deviceLabelRoad), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "district", context.getString(R.string.deviceLabelDistrict), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "village", context.getString(R.string.deviceLabelVillage), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "postalCode", context.getString(R.string.deviceLabelPostalCode), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "town", context.getString(R.string.deviceLabelTown), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "city", context.getString(R.string.deviceLabelCity), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "country", context.getString(R.string.deviceLabelCountry), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "lakeRiverOcean", context.getString(R.string.deviceLabelRiver_Sea), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "latitude", context.getString(R.string.deviceLabelLatitude), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "longitude", context.getString(R.string.deviceLabelLongtitude), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "chargePercent", context.getString(R.string.deviceLabelBatteryChargeLevel), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "powerLevel", context.getString(R.string.deviceLabelPowerLevel), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "trailerId", context.getString(R.string.deviceLabelTrailer), GridItemViewType.TextView, 500, false));
                    mHeaderItems.add(new GridHeaderItem( "altitude", context.getString(R.string.reportColumnAltitude), GridItemViewType.TextView, 500, false));
                }

                // Runs after both branches, so stored widths are also measured again against the
                // devices shown now.
                setGridColumnWidth();

                // If the fragment's UI is gone by this point, the grid is never filled,
                // isGridReady stays false and no GroupsFilter listener is added.
                if (isFragmentUIActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setValues(mHeaderItems, GroupsFilter.instance().getShownDevices());
                            mGridView.setOnItemClickListener(mGridItemClickedListener);
                            mGridView.setDelegate(VehicleListFragment.this);
                            // The ready flag and the GroupsFilter listener come last, so the
                            // device callbacks that call mGridView.refreshData only start once the
                            // grid has its values.
                            isGridReady = true;
                            GroupsFilter.instance().addListener(VehicleListFragment.this);
                        }
                    });
                }
            }
        };
        // A plain thread, so the rest of onCreateView runs at the same time and the grid is filled
        // later.
        Thread myThread = new Thread(myRunnable);
        myThread.start();

        mBackButton = (Button)view.findViewById(velbevex.main.R.id.back_button);
        mEditingButton = (ImageView) view.findViewById(R.id.editing_image);
        mEditingSaveButton = (Button)view.findViewById(R.id.grid_save_button);
        mEditingCancelButton = (Button)view.findViewById(R.id.grid_cancel_button);
        mSwipeImageView = (ImageView)view.findViewById(R.id.swipe_view_button);
        mGroupsImageView = (ImageView)view.findViewById(R.id.groups_button);
        mSearchView = (SearchView) view.findViewById(R.id.searchViewVehicle);
        // This fragment receives doSearch, onTextFieldCleaned and onEditTextFocused from the
        // search view.
        mSearchView.setSearchEventListener(this);

        mRecyclerView = mSearchView.getRecyclerView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Auto-measure is off and the size is fixed, so adapter changes do not trigger a new
        // measure of the RecyclerView.
        mRecyclerView.getLayoutManager().setAutoMeasureEnabled(false);
        mRecyclerView.setItemAnimator(mItemAnimator);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));


        // The list starts out showing every device GroupsFilter shows; doSearch and
        // onTextFieldCleaned later swap in a new adapter.
        adapter = new VehicleSwipeRecyclerViewAdapter(getActivity(), GroupsFilter.instance().getShownDevices());
        mRecyclerView.setAdapter(adapter);

        mEditingButton.setOnClickListener(mEditingButtonClicked);
        mEditingSaveButton.setOnClickListener(mEditingSaveButtonClicked);
        mEditingCancelButton.setOnClickListener(mEditingCancelButtonClicked);
        mSwipeImageView.setOnClickListener(mSwipeViewButtonClicked);
        mGroupsImageView.setOnClickListener(mGroupsButtonClicked);

        // Unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mGroupFilteredChanged, new IntentFilter("onGroupFilteredChanged"));

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A GONE search view means the grid was the visible view, which keeps the toggle in step
        // after the fragment resumes.
        mIsGrid = mSearchView.getVisibility() == View.GONE;
        mSearchView.clearIconClicked();
    }

    private OnClickListener mEditingButtonClicked = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Enters the grid's editing mode and swaps the back, edit and view-toggle buttons for
            // save and cancel until editing ends.
            mGridView.startEditing();

            mBackButton.setVisibility(View.GONE);
            mEditingButton.setVisibility(View.GONE);
            mSwipeImageView.setVisibility(View.GONE);
            mEditingSaveButton.setVisibility(View.VISIBLE);
            mEditingCancelButton.setVisibility(View.VISIBLE);
        }
    };

    private OnClickListener mEditingSaveButtonClicked = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // endEditing(true) reports whether saving worked. On failure the save and cancel
            // buttons stay visible and an error toast appears, so the user can try again or
            // cancel.
            if(mGridView.endEditing(true))
            {
                mBackButton.setVisibility(View.VISIBLE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mEditingButton.setVisibility(View.VISIBLE);
                mEditingSaveButton.setVisibility(View.GONE);
                mEditingCancelButton.setVisibility(View.GONE);
                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table settings saved", "On vehicle list");
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private OnClickListener mEditingCancelButtonClicked = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The result of discarding edits is ignored, so the normal buttons always come back.
            mGridView.endEditing(false);
            mBackButton.setVisibility(View.VISIBLE);
            mSwipeImageView.setVisibility(View.VISIBLE);
            mEditingButton.setVisibility(View.VISIBLE);
            mEditingSaveButton.setVisibility(View.GONE);
            mEditingCancelButton.setVisibility(View.GONE);
        }
    };

    /**
     * Sets each column's width to the widest text among its header value and that field's value on
     * every shown device. The value is read by reflection, using the column key as a declared
     * field name. For example, a header 80 wide with values 60 and 120 wide ends at 120.
     */
    private void setGridColumnWidth()
    {
        try
        {
            List<ArvDevice> devices = GroupsFilter.instance().getShownDevices();
            for(GridHeaderItem gridHeaderItem : mHeaderItems)
            {
                gridHeaderItem.setWidth(Utils.textWidth(gridHeaderItem.getValue()));
                for(ArvDevice device : devices)
                {
                    Class<?> c = device.getClass();
                    // getDeclaredField looks only at the device's own class, not superclasses. A
                    // key that is not found throws, and the catch below then stops measuring all
                    // remaining columns.
                    Field field = c.getDeclaredField(gridHeaderItem.getKey());
                    field.setAccessible(true);
                    Object obj = field.get(device);
                    // Null values are skipped, and stateImageResource values are never measured,
                    // so that image column keeps the width of its header text.
                    if(obj != null && !gridHeaderItem.getKey().equals("stateImageResource")) {
                        gridHeaderItem.setWidth(Math.max(gridHeaderItem.getWidth(), Utils.textWidth(String.valueOf(obj))));
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is only printed, so widths measured so far stay and the rest keep their
            // earlier values.
            ex.printStackTrace();
        }
    }

    /**
     * Called by the grid through GridViewDelegate; it writes the current mHeaderItems to the local
     * DB.
     */
    @Override
    public void onGridViewColumnsSaved() {
        setGridViewColumns();
    }

    private void setGridViewColumns()
    {
        Gson gson = new GsonBuilder().create();
        // Serialised with the same TypeToken that the loader uses in fromJson, so the stored
        // string reads back as ArrayList<GridHeaderItem>.
        String str = gson.toJson(mHeaderItems, new TypeToken<ArrayList<GridHeaderItem>>(){}.getType());
        Repository.instance().getLocalDBManager().setVehicleListGridColumns(str);
    }

    private OnClickListener mSwipeViewButtonClicked = new OnClickListener() {

        @Override
        public void onClick(View view) {

            // When the grid is showing, this goes back to the search list and hides the edit
            // button.
            if (mIsGrid) {
                mGridView.setVisibility(View.GONE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.VISIBLE);
                mEditingButton.setVisibility(View.INVISIBLE);
                mSwipeImageView.setImageResource(R.drawable.ic_list);
            } else {
                // Before the background load finishes there is no grid to show, so this toasts a
                // loading message and returns without flipping mIsGrid.
                if (isGridReady) {
                    mGridView.setVisibility(View.VISIBLE);
                    mSearchView.setVisibility(View.GONE);
                    mEditingButton.setVisibility(View.VISIBLE);
                    mSwipeImageView.setImageResource(R.drawable.ic_summary);
                    AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table clicked", "On vehicle list");
                } else {
                    Toast.makeText(getContext(), getString(R.string.commonLoading), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            mIsGrid = !mIsGrid;
        }
    };

    private OnClickListener mGroupsButtonClicked = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens a new GroupsFragment each time under GROUPS_FRAGMENT_TAG. Any filter change it
            // makes comes back through the broadcast and the GroupsFilter callbacks.
            GroupsFragment groupsFragment = new GroupsFragment();
            Repository.instance().openFragment(getActivity(), groupsFragment, MainActivity.GROUPS_FRAGMENT_TAG);
            AnalyticsLogger.getInstance().logEvent("Lists Screen", "Groups clicked");
        }
    };

    private void highLightRow(final View view)
    {
        // Fades the row background from the highlight colour to white over 250 ms, using
        // ArgbEvaluator to blend the colours.
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#bdfcd6"), Color.parseColor("#FFFFFF"));
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                view.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        valueAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops both subscriptions made during view setup. Removing the GroupsFilter listener also
        // runs when the grid never got ready and the listener was never added.
        GroupsFilter.instance().removeListener(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mGroupFilteredChanged);
    }

    @Override
    public void onDeviceAddedToShownDevices(ArvDevice device, int index) {
        // The matching device is added at the end of the filtered list, not at index. The check
        // runs on the calling thread, before the UI refresh is posted.
        if(mSearchText != null && device.isTextContainsIgnoreCase(mSearchText)) {
            mFilteredDevicesBySearch.add(device);
        }

        if (isFragmentUIActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Additions refresh the whole list and grid, so no row highlight runs for
                    // them.
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mGridView.refreshData();
                }
            });
        }

    }

    @Override
    public void onDeviceUpdatedOnShownDevices(final ArvDevice device, final int index) {
        if (isFragmentUIActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the changed row is notified, which triggers the highlight in
                    // mItemAnimator. Additions and removals refresh the whole list instead.
                    // While a search is active the row is the device's place in the filtered list.
                    int row = mSearchText == null ? index : mFilteredDevicesBySearch.indexOf(device);
                    // indexOf returns -1 when the updated device is not in the filtered list; no
                    // row exists for it then, and only the grid refreshes.
                    if (row >= 0) {
                        mRecyclerView.getAdapter().notifyItemChanged(row);
                    }
                    mGridView.refreshData();
                }
            });
        }
    }

    @Override
    public void onDeviceRemovedFromShownDevices(ArvDevice device, int index) {

        // Removed whether or not a search is active. Removing a device that is not in the list
        // changes nothing.
        mFilteredDevicesBySearch.remove(device);
        if (isFragmentUIActive()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    mGridView.refreshData();
                }
            });
        }
    }

    @Override
    public void onTextFieldCleaned() {
        // Going back to the full list means a new adapter over the shown devices and clearing any
        // "no result" error.
        mSearchText = null;
        mSearchView.hideError();
        adapter = new VehicleSwipeRecyclerViewAdapter(getActivity(), GroupsFilter.instance().getShownDevices());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onEditTextFocused() {

    }

    @Override
    public void doSearch(String text) {

        // An empty query gives the full list again, like clearing the field, but leaves any error
        // shown.
        if(text.length() == 0)
        {
            mSearchText = null;
            adapter = new VehicleSwipeRecyclerViewAdapter(getActivity(), GroupsFilter.instance().getShownDevices());
            mRecyclerView.setAdapter(adapter);

            return;
        }

        mSearchText = text;
        // The same list is cleared and refilled for each query. For example, a query matches every
        // shown device whose isTextContainsIgnoreCase returns true for that text.
        mFilteredDevicesBySearch.clear();
        for(ArvDevice device : GroupsFilter.instance().getShownDevices()) {
            if(device.isTextContainsIgnoreCase(text)) {
                mFilteredDevicesBySearch.add(device);
            }
        }

        // With no matches the error is shown, and the adapter below still gets the empty list, so
        // the list becomes empty.
        if(mFilteredDevicesBySearch.size() == 0) {
            mSearchView.showError(getString(R.string.searchVehicleNoResult));
        }
        else
        {
            mSearchView.hideError();
        }

        adapter = new VehicleSwipeRecyclerViewAdapter(getActivity(), mFilteredDevicesBySearch);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Alarms do not change this list.
     */
    @Override
    public void onAlarmReceived(ArvAlarm alarm) {
        
    }
}
