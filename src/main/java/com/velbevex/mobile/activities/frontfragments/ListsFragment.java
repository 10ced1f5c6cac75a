/*
 * A container fragment with no title of its own that offers three menu entries, Vehicles, Alarms
 * and Buildings, each opening its list fragment with this fragment as parent and no required user
 * right.
 */
package com.velbevex.mobile.activities.frontfragments;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

public class ListsFragment extends FrontFragmentBase {


    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_lists;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public boolean isContainer()  {
        return true;
    }

    @Override
    public ArrayList<MenuItem> getMenuItems()  {
        // Built once on first call; later calls return the same list and the same fragment
        // instances.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<MenuItem>();
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarVehicles), R.drawable.menubar_icon_devices, R.drawable.menubar_icon_devices_selected, new VehicleListFragment(), this, UserRights.None));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarAlarms), R.drawable.menubar_icon_alarms, R.drawable.menubar_icon_alarms_selected, new AlarmListFragment(), this, UserRights.None));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarBuildings), R.drawable.menubar_icon_buildings_regions, R.drawable.menubar_icon_buildings_regions_selected, new BuildingListFragment(), this, UserRights.None));
        }
        return mMenuItems;
    }

}
