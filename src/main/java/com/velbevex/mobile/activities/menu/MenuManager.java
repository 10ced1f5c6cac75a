/*
 * Drives the bottom menu grid and a stack of front fragments shown in the main activity's fragment
 * frame. A click pops the fragment back stack, then pushes or replaces an entry in
 * mFrontFragmentMenuItems and opens its fragment, whose own menu items then fill the grid. Back,
 * whether called directly or through the "onBackButtonClicked" observer, drops one level; an empty
 * stack brings back the default items and the map buttons. Grid contents are filtered by user
 * rights and overflow into an Others item. The constructor registers broadcast, observer and world
 * listeners, and destroyObserver removes them.
 */
package com.velbevex.mobile.activities.menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.activities.frontfragments.ListsFragment;
import com.velbevex.mobile.activities.frontfragments.OthersFragment;
import com.velbevex.mobile.activities.frontfragments.ReportFragment;
import com.velbevex.mobile.activities.frontfragments.definitions.DeviceListFragment;
import com.velbevex.mobile.activities.frontfragments.others.AboutFragment;
import com.velbevex.mobile.activities.frontfragments.others.SettingsFragment;
import com.velbevex.mobile.activities.frontfragments.others.SubscriptionFragment;
import com.velbevex.mobile.activities.frontfragments.others.SuggestionsFragment;
import com.velbevex.mobile.activities.frontfragments.vehicle.VehicleFragment;
import com.velbevex.mobile.activities.frontfragments.vehicle.VehicleHistoryFragment;
import com.velbevex.mobile.adapters.MenuGridAdapter;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.ObservingService;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.IVelbevexWorldListener;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MenuManager implements Observer, IVelbevexWorldListener {

    /**
     * Position in mDefaultMenuItems of Lists, whose vehicle list the groups filter narrows.
     * Reordering the default list changes which item mGroupFilteredChanged marks active and which
     * fragment openGroupsFragment opens.
     */
    private static final int MENU_ITEM_INDEX_GROUPS = 0;

    private MainActivity mMainActivity;
    /**
     * Backing list shared with the grid adapter; refreshGridMenuItems clears and refills this same
     * instance instead of replacing it, so the adapter keeps seeing it.
     */
    private ArrayList<MenuItem> mMenuGridItems;
    /**
     * Stack of opened menu items: the last element is the fragment on screen, and an empty stack
     * means the map with the default menu.
     */
    private ArrayList<MenuItem> mFrontFragmentMenuItems;
    /**
     * Null until the first displayDefaultMenuItems call builds it; mGroupFilteredChanged checks
     * for that before using it.
     */
    private ArrayList<MenuItem> mDefaultMenuItems;

    /**
     * Last groups-filter state seen, so the grid is redrawn only when the state flips.
     */
    private boolean mIsFiltered;

    private ImageButton mBtnFitToScreen;
    private ImageButton mBtnSearch;
    private ImageButton mBtnCurrentLocation;
    private ImageButton mBtnMapSelection;

    private GridView mMenuGrid;
    private MenuGridAdapter mMenuGridAdapter;
    private FrameLayout mFragmentContainer;

    /**
     * Created with the defaults; Others receives overflow items. The vehicle item is never put in
     * a grid list; its fragment's sub-items are reached through openVehicleInfoFragment and
     * openVehicleHistoryFragment.
     */
    private MenuItem mOthersMenuItem;
    private MenuItem mVehicleMenuItem;
    /**
     * Logout and help have no fragment and are recognised by equals in onMenuItemClicked.
     */
    private MenuItem mLogoutMenuItem;
    private MenuItem mDefinitionsMenuItem;
    private MenuItem mHelpMenuItem;
    private IMenuManagerListener mMenuManagerListener;

    /**
     * The listener may stay null, and then logout and help clicks do nothing.
     */
    public void setMenuManagerLister(IMenuManagerListener menuManagerListener)
    {
        mMenuManagerListener = menuManagerListener;
    }

    public GridView getMenuGrid() {
        return mMenuGrid;
    }

    //region Constructor
    public MenuManager(MainActivity mainActivity)
    {
        // The findViewById lookups need the activity's layout to be set already; otherwise the
        // grid is null and setAdapter throws.
        mMainActivity = mainActivity;
        mMenuGridItems = new ArrayList<MenuItem>();
        mFrontFragmentMenuItems = new ArrayList<MenuItem>();
        mFragmentContainer = (FrameLayout) mMainActivity.findViewById(R.id.fragment_frame);

        mMenuGrid = (GridView) mMainActivity.findViewById(R.id.menu_grid);
        mMenuGridAdapter = new MenuGridAdapter(mMainActivity, this, mMenuGridItems);
        mMenuGrid.setAdapter(mMenuGridAdapter);

        // Both receivers are field initializers, so they exist before this constructor body runs;
        // destroyObserver unregisters them.
        LocalBroadcastManager.getInstance(mMainActivity).registerReceiver(mMessageReceiver,
                new IntentFilter("userRight"));

        LocalBroadcastManager.getInstance(mMainActivity).registerReceiver(mGroupFilteredChanged,
                new IntentFilter("onGroupFilteredChanged"));

        ObservingService.instance().addObserver("onBackButtonClicked", this);

        VelbevexWorld.getInstance().addListener(this);

        mIsFiltered = false;
    }
    //endregion

    public View getDefinitionsMenuView()
    {
        // Child 2 is Definitions only while the default items are shown and the user has the
        // route-history right; otherwise it is another item, or null if fewer than three children
        // are laid out.
        return mMenuGrid.getChildAt(2);
    }

    //region DisplayMenuItems
    public void displayDefaultMenuItems()
    {
        // Built once, so later calls reuse the same MenuItem and fragment instances along with
        // their selected and active flags.
        if (mDefaultMenuItems == null) {
            mDefaultMenuItems = new ArrayList<MenuItem>();
            // Ten default entries in order; only those with UserRights.None or a right the user
            // holds reach the grid.
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarList), R.drawable.menubar_icon_lists, R.drawable.menubar_icon_lists, new ListsFragment(), null, UserRights.None));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarVehicleHistory), R.drawable.menubar_icon_device_history, R.drawable.menubar_icon_device_history_selected, new VehicleHistoryFragment(), null, UserRights.RouteHistory));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarDefinitions), R.drawable.menubar_icon_device_definition, R.drawable.menubar_icon_device_definition_selected, new DeviceListFragment(), null, UserRights.None));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarReports), R.drawable.menubar_icon_reports, R.drawable.menubar_icon_reports_selected, new ReportFragment(), null, UserRights.TakeReport));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarSubscriberInfo), R.drawable.list_icon_subscriberinfo, R.drawable.list_icon_subscriberinfo, new SubscriptionFragment(), null, UserRights.None));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarSettings), R.drawable.list_icon_settings, R.drawable.list_icon_settings, new SettingsFragment(), null, UserRights.None));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarSuggestions), R.drawable.list_icon_suggestions, R.drawable.list_icon_suggestions, new SuggestionsFragment(), null, UserRights.None));
            mDefaultMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarAbout), R.drawable.list_icon_about, R.drawable.list_icon_about, new AboutFragment(), null, UserRights.None));
            // Help and logout have a null fragment, so onMenuItemClicked routes them to the
            // listener.
            mHelpMenuItem = new MenuItem(ResourceHelper.getString(R.string.menuBarHelp), R.drawable.ic_help, R.drawable.ic_help, null, null, UserRights.None);
            mLogoutMenuItem = new MenuItem(ResourceHelper.getString(R.string.menuBarLogout), R.drawable.list_icon_exit, R.drawable.list_icon_exit, null, null, UserRights.None);
            mDefaultMenuItems.add(mHelpMenuItem);
            mDefaultMenuItems.add(mLogoutMenuItem);
            mOthersMenuItem = new MenuItem(ResourceHelper.getString(R.string.menuBarOthers), R.drawable.menubar_icon_other, R.drawable.menubar_icon_other_selected, new OthersFragment(), null, UserRights.None);
            // Shares the Others label and icons; it only carries VehicleFragment.
            mVehicleMenuItem = new MenuItem(ResourceHelper.getString(R.string.menuBarOthers), R.drawable.menubar_icon_other, R.drawable.menubar_icon_other_selected, new VehicleFragment(), null, UserRights.None);
        }
        refreshGridMenuItems(mDefaultMenuItems);
    }

    private BroadcastReceiver mGroupFilteredChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The size check skips broadcasts that arrive before the defaults are built.
            if(mDefaultMenuItems != null && mDefaultMenuItems.size() > MENU_ITEM_INDEX_GROUPS) {
                MenuItem groupsMenuItem = mDefaultMenuItems.get(MENU_ITEM_INDEX_GROUPS);
                boolean isFiltered = intent.getBooleanExtra("isFiltered", false);
                // The active flag is written on every broadcast, but the redraw below happens only
                // on a change.
                groupsMenuItem.setIsActive(isFiltered);
                if(mIsFiltered != isFiltered){
                    mIsFiltered = isFiltered;
                    mMainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMenuGridAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    };

    /**
     * Filters by rights and fills the grid. Example with all rights and the ten defaults, when ten
     * exceeds MENU_ITEMS_COUNT: Lists, Vehicle History, Definitions and Reports stay, then Others
     * is added as the fifth cell.
     */
    private void refreshGridMenuItems(ArrayList<MenuItem> menuItems)
    {
        // On a null or empty list the grid keeps its previous items and is only redrawn, so a
        // fragment with no menu items leaves the old grid in place.
        if (menuItems == null || menuItems.size() == 0){
            mMainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    mMenuGridAdapter.notifyDataSetChanged();
                }
            });
            return;
        }

        mMenuGridItems.clear();

        // ADD ALLOWED MENU ITEMS
        for (MenuItem menuItem : menuItems)
            if (menuItem.getUserRights() == UserRights.None || Repository.instance().isUserHasRight(menuItem.getUserRights()))
                mMenuGridItems.add(menuItem);

        // Only allowed items are counted here. On overflow the list is cut to four plus Others,
        // and the column count uses MENU_ITEMS_COUNT, not the item count.
        if(mMenuGridItems.size() > Constants.MENU_ITEMS_COUNT) // opens below menu(others)
        {
           while(mMenuGridItems.size() > 4)
               mMenuGridItems.remove(mMenuGridItems.size() -1 );

            mMenuGridItems.add(mOthersMenuItem);
            mMenuGrid.setNumColumns(Constants.MENU_ITEMS_COUNT);
        }
        else
            mMenuGrid.setNumColumns(mMenuGridItems.size());

        ((OthersFragment)mOthersMenuItem.getFragment()).setListViewItems(menuItems);

        // By now the Others fragment has received the whole unfiltered input list, whether or not
        // Others is shown.
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                mMenuGridAdapter.notifyDataSetChanged();
            }
        });
    }
    //endregion

    //region selected menu items & their base functions

    public void onMenuItemClicked(MenuItem menuItem)
    {
        // Remove backstack fragments
        FragmentManager fm = mMainActivity.getSupportFragmentManager();
        // popBackStack is queued, not run immediately, so the count stays fixed during the loop
        // and one pop is queued per entry.
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i)
            fm.popBackStack();

        if (menuItem.equals(mLogoutMenuItem))
        {
            if (mMenuManagerListener != null)
                mMenuManagerListener.onLogout();
        }
        else if (menuItem.equals(mHelpMenuItem))
        {
            if (mMenuManagerListener != null)
                mMenuManagerListener.onHelpClicked();
        }
        else if (menuItem.getFragment() != null && !menuItem.getIsSelected())
        {
            // Items without a fragment, or already selected, fall through, so clicking the open
            // item again does nothing. The current top is closed before the stack changes, and the
            // new top is opened after.
            closeLastFragment();
            addFrontFragmentMenuItem(menuItem);
            openLastFragment();
        }
    }

    /**
     * On a non-empty stack, a parentless fragment replaces the top entry. A non-container child
     * replaces the top only when the top shares its parent (a sibling switch); otherwise it is
     * pushed. A container is never stored itself: its first sub-item is pushed instead.
     */
    private void addFrontFragmentMenuItem(MenuItem menuItem)
    {
        if(mFrontFragmentMenuItems.size() > 0) {
            if (menuItem.getFragment().getParent() != null){
                if(menuItem.getFragment().isContainer() == false){
                    FrontFragmentBase parent = menuItem.getFragment().getParent();
                    FrontFragmentBase lastParent = mFrontFragmentMenuItems.get(mFrontFragmentMenuItems.size() - 1).getFragment().getParent();
                    if(parent == lastParent)
                        mFrontFragmentMenuItems.remove(mFrontFragmentMenuItems.size() - 1);
                }
            }
            else {
                mFrontFragmentMenuItems.remove(mFrontFragmentMenuItems.size() - 1);
            }
        }

        if(menuItem.getFragment().isContainer() == true){
            // getMenuItems of a container must be non-empty, or get(0) throws.
            MenuItem fixedMenuItem = menuItem.getFragment().getMenuItems().get(0);
            mFrontFragmentMenuItems.add(fixedMenuItem);
        }
        else
            mFrontFragmentMenuItems.add(menuItem);
    }

    /**
     * The top fragment gets the first chance: if its onBackPressed returns true, nothing else
     * happens. Otherwise the top is closed and popped, and the next entry, or the default menu, is
     * opened.
     */
    public void onBackButtonClicked()
    {
        if (mFrontFragmentMenuItems.size() > 0)
        {
            // Go back before closing fragments.
            MenuItem fragment = mFrontFragmentMenuItems.get(mFrontFragmentMenuItems.size() - 1);
            if (fragment.getFragment().onBackPressed())
                return;
        }
        
        // With an empty stack, close and pop do nothing, and openLastFragment shows the defaults
        // and map buttons.
        closeLastFragment();

        if (mFrontFragmentMenuItems.size() > 0)
            mFrontFragmentMenuItems.remove(mFrontFragmentMenuItems.size() - 1);

        openLastFragment();
    }

    public int getFrontFragmentsSize()
    {
        return mFrontFragmentMenuItems.size();
    }

    /**
     * Only the top fragment is removed, because openFragment uses replace and so only one fragment
     * sits in the frame. Unlike openLastFragment, this does not show the map buttons.
     */
    public void closeAllFragments()
    {
        if (mFrontFragmentMenuItems.size() > 0)
        {
            for (MenuItem menuItem : mFrontFragmentMenuItems)
                menuItem.setSelected(false);

            displayDefaultMenuItems();
            // Must run before clear, since closeLastFragment reads the top of the stack.
            closeLastFragment();
            mFrontFragmentMenuItems.clear();
        }
    }

    /**
     * Returns null when no front fragment is open.
     */
    public MenuItem getLastMenuItem()
    {
        MenuItem menuItem = null;
        if (mFrontFragmentMenuItems.size() > 0)
            menuItem = mFrontFragmentMenuItems.get(mFrontFragmentMenuItems.size() - 1);

        return menuItem;
    }

    /**
     * Marks the top selected, swaps it into the frame, then shows its sub-items in the grid.
     */
    public void openLastFragment()
    {
        if (mFrontFragmentMenuItems.size() > 0)
        {
            MenuItem menuItem = mFrontFragmentMenuItems.get(mFrontFragmentMenuItems.size() - 1);
            menuItem.setSelected(true);
            openFragment(menuItem.getFragment());
            refreshGridMenuItems(menuItem.getFragment().getMenuItems());
        }
        else
        {
            displayDefaultMenuItems();
            showMapButtons(); // set map items when front fragment menu items size == 0
        }
    }

    private void openFragment(Fragment fragment)
    {
        mFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_frame, fragment);
        // commitNow runs synchronously, and AllowingStateLoss avoids the exception a commit throws
        // after the activity state is saved.
        transaction.commitNowAllowingStateLoss();
    }

    public void closeLastFragment()
    {
        if (mFrontFragmentMenuItems.size() > 0)
        {
            MenuItem menuItem = mFrontFragmentMenuItems.get(mFrontFragmentMenuItems.size() - 1);
            menuItem.setSelected(false);
            closeFragment(menuItem.getFragment());
        }
    }

    /**
     * The removal commit is queued rather than immediate. If beginning or committing throws, the
     * frame stays visible and only a log entry is written, using the fragment's context.
     */
    private void closeFragment(Fragment fragment)
    {
       try {
           FragmentTransaction transaction = mMainActivity.getSupportFragmentManager().beginTransaction();
           transaction.remove(fragment);
           transaction.commitAllowingStateLoss();
           mFragmentContainer.setVisibility(View.GONE);
       } catch (Exception ce)
       {
           ArvCrashLogger.getCrashLogger(fragment.getContext()).log("CloseFragment Error");
       }
    }
    //endregion

    private void showMapButtons() {
        // Views are looked up on every call and must be in the activity layout, or setVisibility
        // throws.
        mBtnFitToScreen =  (ImageButton) mMainActivity.findViewById(R.id.mapBtnFitToScreen);
        mBtnSearch =  (ImageButton) mMainActivity.findViewById(R.id.mapBtnSearch);
        mBtnCurrentLocation =  (ImageButton) mMainActivity.findViewById(R.id.mapBtnCurrentLocation);
        mBtnMapSelection =  (ImageButton) mMainActivity.findViewById(R.id.mapBtnMapSelection);

        mBtnFitToScreen.setVisibility(View.VISIBLE);
        mBtnSearch.setVisibility(View.VISIBLE);
        mBtnCurrentLocation.setVisibility(View.VISIBLE);
        mBtnMapSelection.setVisibility(View.VISIBLE);
    }

    /**
     * Requires displayDefaultMenuItems to have run, since mVehicleMenuItem is null before it;
     * VehicleFragment's item 0 opens vehicle info and item 1 opens history.
     */
    public void openVehicleInfoFragment()
    {
        MenuItem vehicleInfo = mVehicleMenuItem.getFragment().getMenuItems().get(0);
        onMenuItemClicked(vehicleInfo);
    }

    public void openVehicleHistoryFragment()
    {
        MenuItem vehicleHistory = mVehicleMenuItem.getFragment().getMenuItems().get(1);
        onMenuItemClicked(vehicleHistory);
    }

    /**
     * Opens Lists directly without touching mFrontFragmentMenuItems or selection flags, so back
     * and closeAllFragments do not see this fragment; mDefaultMenuItems must already be built.
     */
    public void openGroupsFragment() {
        if(mDefaultMenuItems.size() > 0) {
            openFragment(mDefaultMenuItems.get(MENU_ITEM_INDEX_GROUPS).getFragment());
        }
    }

    //region EventHandling
    public void destroyObserver() {
        ObservingService.instance().removeObserver("onBackButtonClicked", this);
        LocalBroadcastManager.getInstance(mMainActivity).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(mMainActivity).unregisterReceiver(mGroupFilteredChanged);
        VelbevexWorld.getInstance().removeListener(this);
    }

    /**
     * Any notification on the "onBackButtonClicked" topic acts as a back press; the data is
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        onBackButtonClicked();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-applies rights to the default items even while a fragment's own menu is showing,
            // replacing that menu in the grid.
            refreshGridMenuItems(mDefaultMenuItems);
        }
    };

    @Override
    public void onStateChange(ArvWorldState connectionState) {

    }

    @Override
    public void onDoubleLogin(String sessionId) {

    }

    @Override
    public void onDeviceChanged(ArvDevice arvDevice) {

    }

    @Override
    public void onAlarmReceived(ArvAlarm arvAlarm) {
        // Redraws the grid without changing its items.
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                mMenuGridAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onConnectionClosed() {

    }
    //endregion
}
