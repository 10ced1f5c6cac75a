/*
 * Container for the vehicle section that has no layout of its own and only supplies the menu bar
 * items for its child screens: vehicle info, history, alarms and commands.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

public class VehicleFragment extends FrontFragmentBase
{
    /**
     * The list is built on the first call and reused afterwards, so each child fragment is created
     * once per container instance; only the history item needs the RouteHistory right, and the
     * other three use UserRights.None.
     */
    @Override
    public ArrayList<MenuItem> getMenuItems()
    {
        if (mMenuItems == null)
        {
            mMenuItems = new ArrayList<MenuItem>();
            mMenuItems.add( new MenuItem( ResourceHelper.getString( R.string.menuBarVehicles ), R.drawable.menubar_icon_device_info, R.drawable.menubar_icon_device_info_selected, new VehicleInfoFragment(), this, UserRights.None ) );
            mMenuItems.add( new MenuItem( ResourceHelper.getString( R.string.menuBarVehicleHistory ), R.drawable.menubar_icon_device_history, R.drawable.menubar_icon_device_history_selected, new SelectedVehicleHistoryFragment(), this, UserRights.RouteHistory ) );
            mMenuItems.add( new MenuItem( ResourceHelper.getString( R.string.menuBarAlarms ), R.drawable.menubar_icon_alarms, R.drawable.menubar_icon_alarms_selected, new VehicleAlarmsFragment(), this, UserRights.None ) );
            mMenuItems.add( new MenuItem( ResourceHelper.getString( R.string.vehicleMenuBarVehicleCommands ), R.drawable.menubar_icon_commands, R.drawable.menubar_icon_commands_selected, new VehicleCommandsFragment(), this, UserRights.None ) );
        }
        return mMenuItems;
    }

    @Override
    public boolean isContainer() { return true; }

    @Override
    protected String getTitle() { return ""; }

    @Override
    protected String getClassName()
    {
        return "";
    }

    /**
     * Zero means no layout resource; as a container, the title and class name are also left empty.
     */
    @Override
    protected int getContentView() {
        return 0;
    }
}
