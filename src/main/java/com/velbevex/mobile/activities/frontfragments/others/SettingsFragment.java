/*
 * Declares a container screen whose content is a menu of four settings sub-screens. getMenuItems
 * builds the list on its first call and caches it in the inherited mMenuItems, so later calls
 * return the same list and the same fragment instances. Each item carries a title, a normal and a
 * selected icon, its fragment, this parent and a UserRights value.
 */
package com.velbevex.mobile.activities.frontfragments.others;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.others.settings.AlarmsFragment;
import com.velbevex.mobile.activities.frontfragments.others.settings.ChangePasswordFragment;
import com.velbevex.mobile.activities.frontfragments.others.settings.LabelsFragment;
import com.velbevex.mobile.activities.frontfragments.others.settings.ProgramsFragment;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

public class SettingsFragment extends FrontFragmentBase {

    //region Overrides
    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_settings;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    @Override
    public ArrayList<MenuItem> getMenuItems() {
        // The null check builds the list once, so titles are read from resources only at that
        // moment and each sub-fragment is created a single time.
        if (mMenuItems == null) {
            mMenuItems = new ArrayList<>();
            // Labels is the only item tagged UserRights.None; programs and alarms both use
            // ChangeUserOptions, and the password item uses ChangePassword.
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.settingsPageTitleEtiketList), R.drawable.menubar_icon_labels, R.drawable.menubar_icon_labels_selected, new LabelsFragment(), this, UserRights.None));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.settingsPageTitleProgramSettings), R.drawable.menubar_icon_programs, R.drawable.menubar_icon_programs_selected, new ProgramsFragment(), this, UserRights.ChangeUserOptions));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.settingsPageTitleAlarmSettings), R.drawable.menubar_icon_alarmsettings, R.drawable.menubar_icon_alarmsettings_selected, new AlarmsFragment(), this, UserRights.ChangeUserOptions));
            mMenuItems.add(new MenuItem(ResourceHelper.getString(R.string.settingsPageTitlePasswordOperation), R.drawable.menubar_icon_changepassword, R.drawable.menubar_icon_changepassword_selected, new ChangePasswordFragment(), this, UserRights.ChangePassword));
        }

        // Returns the cached list itself, so callers share and can alter the same instance.
        return mMenuItems;
    }
    //endregion
}
