/*
 * Declares a container screen with two sub-screens, subscriber info and devices, both tagged
 * UserRights.None. getMenuItems creates the list and its fragments on its first call, keeps them
 * in the inherited mMenuItems, and returns that same list afterwards.
 */
package com.velbevex.mobile.activities.frontfragments.others;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.others.subscription.SubscriberInfoFragment;
import com.velbevex.mobile.activities.frontfragments.others.subscription.SubscriptionDevicesFragment;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

public class SubscriptionFragment extends FrontFragmentBase {

    //region Overrides
    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public ArrayList<MenuItem> getMenuItems() {
        // Built once; a later locale change does not refresh these titles.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<>();
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarSubscriberInfo), R.drawable.ic_subscriber_info, R.drawable.ic_subscriber_info_selected, new SubscriberInfoFragment(), this, UserRights.None));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.menuBarDevices), R.drawable.ic_subscription_devices, R.drawable.ic_subscription_devices_selected, new SubscriptionDevicesFragment(), this, UserRights.None));
        }
        return mMenuItems;
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_subscription;
    }

    @Override
    protected String getTitle() {
        // Returns an empty title rather than a resource string.
        return "";
    }

    @Override
    public boolean isContainer() {
        return true;
    }
    //endregion
}
