/*
 * Shows the buildings from VelbevexWorld either as a searchable list inside the SearchView or as a
 * column grid, and the swipe image button switches between the two. onCreateView starts a
 * background thread that builds five column headers and sizes each column from the building data.
 * That thread then posts to the UI thread to fill the grid and set isGridReady, and until then the
 * toggle refuses to show the grid. Search callbacks replace the list adapter with either every
 * building or the case-insensitive matches. The editing buttons put the grid into edit mode and
 * swap the visible header buttons until a save succeeds or the edit is cancelled.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mapsearchview.view.SearchView;
import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.BuildingSwipeRecyclerViewAdapter;
import com.velbevex.mobile.grid.GridHeaderItem;
import com.velbevex.mobile.grid.GridItemViewType;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.grid.GridViewDelegate;
import com.velbevex.mobile.grid.GridViewOnItemClickedListener;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.VelbevexWorld;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BuildingListFragment extends FrontFragmentBase implements GridViewDelegate, SearchView.SearchEventListener {
    private GridView<ArvBuilding> mGridView;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private BuildingSwipeRecyclerViewAdapter adapter;

    private ImageButton mAddBuildingButton;

    private Button mBackButton;
    private ImageView mEditingButton;
    private Button mEditingSaveButton;
    private Button mEditingCancelButton;
    private ImageView mSwipeImageView;

    /**
     * Holds the last non-empty search term; it is null whenever no filter is applied, which is set
     * at creation, on an empty search and when the text field is cleaned.
     */
    private String mSearchText = null;
    /**
     * One list instance is reused: each non-empty search clears and refills it and then passes
     * this same instance to the new adapter.
     */
    private ArrayList<ArvBuilding> mFilteredBuildingsBySearch = new ArrayList<>();

    /**
     * True while the grid is the visible view; onResume recomputes it from the search view's
     * visibility, and the toggle flips it only after a switch actually happens.
     */
    private boolean mIsGrid = false;

    /**
     * Filled on the background thread and then handed to the grid on the UI thread; it is cleared
     * first so a repeated onCreateView does not duplicate the columns.
     */
    ArrayList<GridHeaderItem> mHeaderItems = new ArrayList<GridHeaderItem>();

    /**
     * Set only on the UI thread after the grid has its values, listener and delegate; the toggle
     * checks it before it shows the grid.
     */
    private boolean isGridReady = false;


    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarBuildings);
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_building_list;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Changes the background of the activity's shared fragment_frame container, not a view of
        // this fragment.
        getActivity().findViewById(R.id.fragment_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_white));
        mGridView = (GridView) view.findViewById(R.id.grid_view);
        final Activity activity = getActivity();
        // Runs off the main thread, so building the headers and measuring text by reflection do
        // not delay view creation; only the calls on the grid are posted back through
        // runOnUiThread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Column key - header text - column type
                mHeaderItems.clear();

                // Each key is used by setGridColumnWidth as the name of a declared field of
                // ArvBuilding, so a key is tied to a field name and not to the header text.
                mHeaderItems.add(new GridHeaderItem("name", activity.getString(R.string.buildingName), GridItemViewType.TextView, 500, true));
                mHeaderItems.add(new GridHeaderItem("code", activity.getString(R.string.buildingCode), GridItemViewType.TextView, 500, true));
                mHeaderItems.add(new GridHeaderItem("latitude", activity.getString(R.string.deviceLabelLatitude), GridItemViewType.TextView, 500, true));
                mHeaderItems.add(new GridHeaderItem("longitude", activity.getString(R.string.deviceLabelLongtitude), GridItemViewType.TextView, 500, true));
                mHeaderItems.add(new GridHeaderItem("radius", activity.getString(R.string.buildingRadius), GridItemViewType.TextView, 500, true));

                setGridColumnWidth();

                // Posts the grid update only if the activity is still running and the fragment UI
                // is active, so a fragment that closed while the thread ran does not touch its
                // grid.
                if (getActivity() != null && !activity.isFinishing() && isFragmentUIActive()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mGridView.setValues(mHeaderItems, VelbevexWorld.getInstance().getBuildings());
                            mGridView.setOnItemClickListener(mGridItemClickedListener);
                            // Registering this fragment as delegate routes the grid's column-save
                            // callback to onGridViewColumnsSaved.
                            mGridView.setDelegate(BuildingListFragment.this);
                            isGridReady = true;
                        }
                    });
                }
            }
        };

        Thread mThread = new Thread(runnable);
        mThread.start();

        mBackButton = (Button) view.findViewById(velbevex.main.R.id.back_button);
        mEditingButton = (ImageView) view.findViewById(R.id.editing_image);
        mEditingSaveButton = (Button) view.findViewById(R.id.grid_save_button);
        mEditingCancelButton = (Button) view.findViewById(R.id.grid_cancel_button);
        mSwipeImageView = (ImageView) view.findViewById(R.id.swipe_view_button);
        mAddBuildingButton = (ImageButton) view.findViewById(R.id.add_building_button);
        // The add button shows only when the user has the DefineMapObject right; INVISIBLE rather
        // than GONE keeps its space in the layout.
        mAddBuildingButton.setVisibility(Repository.instance().isUserHasRight(UserRights.DefineMapObject) ? View.VISIBLE : View.INVISIBLE);

        mSearchView = (SearchView) view.findViewById(R.id.searchViewBuilding);
        mSearchView.setSearchEventListener(this);

        // The list's RecyclerView belongs to the SearchView, and this fragment supplies its layout
        // manager, adapter and divider.
        mRecyclerView = mSearchView.getRecyclerView();
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        adapter = new BuildingSwipeRecyclerViewAdapter(getActivity(), VelbevexWorld.getInstance().getBuildings());
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        mEditingButton.setOnClickListener(mEditingButtonClicked);
        mEditingSaveButton.setOnClickListener(mEditingSaveButtonClicked);
        mEditingCancelButton.setOnClickListener(mEditingCancelButtonClicked);
        mSwipeImageView.setOnClickListener(mSwipeViewButtonClicked);
        mAddBuildingButton.setOnClickListener(mAddBuildingButtonClicked);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid toggle hides the search view while the grid is shown, so its visibility on
        // resume tells which mode is active.
        mIsGrid = mSearchView.getVisibility() == View.GONE;
        mSearchView.clearIconClicked();
    }

    /**
     * Width of each column is the larger of its header text width and the text width of every
     * building's non-null field value, for example a header 40 wide with values 30 and 55 wide
     * ends at 55. Any exception ends the whole pass, and columns not yet reached keep the width
     * they were built with.
     */
    private void setGridColumnWidth() {
        List<ArvBuilding> buildings = VelbevexWorld.getInstance().getBuildings();
        try {
            for (GridHeaderItem headerItem : mHeaderItems) {
                // Starting from the header text means a column is never narrower than its title.
                headerItem.setWidth(Utils.textWidth(headerItem.getValue()));

                for (ArvBuilding building : buildings) {
                    Field field = building.getClass().getDeclaredField(headerItem.getKey());
                    // Allows reading the field even when it is not public.
                    field.setAccessible(true);
                    Object obj = field.get(building);
                    if (obj != null) {
                        headerItem.setWidth(Math.max(headerItem.getWidth(), Utils.textWidth(String.valueOf(obj))));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private GridViewOnItemClickedListener mGridItemClickedListener = new GridViewOnItemClickedListener() {
        @Override
        public void onItemClicked(Object object) {
        }
    };


    private View.OnClickListener mAddBuildingButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the map selection before the add-building screen opens through the menu
            // manager, with UserRights.None as the new item's right.
            Repository.instance().getMainMap().selectMapObject(null);
            Repository.instance().getMenuManager().onMenuItemClicked(new MenuItem(null, 0, 0, new AddBuildingFragment(), null, UserRights.None));
            AnalyticsLogger.getInstance().logEvent("Lists Screen", "Add building clicked");
        }
    };

    private View.OnClickListener mEditingButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While editing, the back, edit and toggle buttons are hidden so the user cannot leave
            // the grid mid-edit; only save and cancel remain.
            mGridView.startEditing();
            mBackButton.setVisibility(View.GONE);
            mEditingButton.setVisibility(View.GONE);
            mSwipeImageView.setVisibility(View.GONE);
            mEditingSaveButton.setVisibility(View.VISIBLE);
            mEditingCancelButton.setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener mEditingSaveButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // endEditing(true) reports whether the save worked; on false the editing buttons stay
            // up and an error toast is shown.
            if (mGridView.endEditing(true)) {
                mBackButton.setVisibility(View.VISIBLE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mEditingButton.setVisibility(View.VISIBLE);
                mEditingSaveButton.setVisibility(View.GONE);
                mEditingCancelButton.setVisibility(View.GONE);
                AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table settings saved", "On building list");
            } else {
                Toast.makeText(getActivity(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener mEditingCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancelling ignores endEditing's result and always restores the normal buttons.
            mGridView.endEditing(false);
            mBackButton.setVisibility(View.VISIBLE);
            mSwipeImageView.setVisibility(View.VISIBLE);
            mEditingButton.setVisibility(View.VISIBLE);
            mEditingSaveButton.setVisibility(View.GONE);
            mEditingCancelButton.setVisibility(View.GONE);
        }
    };


    private View.OnClickListener mSwipeViewButtonClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Grid to list: shows the search view and again applies the DefineMapObject rule to
            // the add button. List to grid: allowed only once isGridReady is set.
            if (mIsGrid) {
                mGridView.setVisibility(View.GONE);
                mSwipeImageView.setVisibility(View.VISIBLE);
                mSearchView.setVisibility(View.VISIBLE);
                mEditingButton.setVisibility(View.INVISIBLE);
                mAddBuildingButton.setVisibility(Repository.instance().isUserHasRight(UserRights.DefineMapObject) ? View.VISIBLE : View.INVISIBLE);

                mSwipeImageView.setImageResource(R.drawable.ic_list);
            } else {
                if(isGridReady) {
                    mGridView.setVisibility(View.VISIBLE);
                    mSearchView.setVisibility(View.GONE);
                    mEditingButton.setVisibility(View.VISIBLE);
                    mAddBuildingButton.setVisibility(View.INVISIBLE);

                    mSwipeImageView.setImageResource(R.drawable.ic_summary);
                    AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table clicked", "On building list");
                }
               else{
                    Toast.makeText(getContext(), getString(R.string.commonLoading), Toast.LENGTH_SHORT).show();
                    // Returning here skips the flip below, so mIsGrid still matches the list that
                    // stays on screen.
                    return;
                }
            }

            mIsGrid = !mIsGrid;
        }
    };


    @Override
    public void doSearch(String value) {
        // An empty term restores the full list without filtering.
        if (value.length() == 0) {
            mSearchText = null;
            adapter = new BuildingSwipeRecyclerViewAdapter(getActivity(), VelbevexWorld.getInstance().getBuildings());
            mRecyclerView.setAdapter(adapter);
        } else {
            mSearchText = value;
            mFilteredBuildingsBySearch.clear();
            // Matching is decided by isTextContainsIgnoreCase on each building; a term with zero
            // matches shows the no-result error and sets an adapter over the empty list.
            for (ArvBuilding building : VelbevexWorld.getInstance().getBuildings()) {
                if (building.isTextContainsIgnoreCase(value)) {
                    mFilteredBuildingsBySearch.add(building);
                }
            }

            if (mFilteredBuildingsBySearch.size() == 0) {
                mSearchView.showError(getString(R.string.searchBuildingNoResult));
            } else {
                mSearchView.hideError();
            }

            // A new adapter is created for every search instead of updating the current one.
            adapter = new BuildingSwipeRecyclerViewAdapter(getActivity(), mFilteredBuildingsBySearch);
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onTextFieldCleaned() {
        // Same reset as an empty search, plus hiding any no-result error left from an earlier
        // search.
        mSearchText = null;
        mSearchView.hideError();
        adapter = new BuildingSwipeRecyclerViewAdapter(getActivity(), VelbevexWorld.getInstance().getBuildings());
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onEditTextFocused() {

    }

    @Override
    public void onGridViewColumnsSaved() {

    }
}
