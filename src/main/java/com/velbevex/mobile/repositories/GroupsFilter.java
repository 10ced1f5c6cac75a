/*
 * Keeps the device filter behind the map and the device list. It builds a tree of Group
 * checkboxes, and pairs each group whose devices are chosen by code with a Filter that fills that
 * group's device list. initGroups builds the tree and its filters, runs every filter over every
 * world device, and then calls applyChanges. applyChanges commits the pending checkbox states and
 * rebuilds the shown devices, the shown alarms and the vehicles map layer. World callbacks are
 * posted to the main looper, where a changed device is filtered again and added to, updated in or
 * removed from the shown list, and listeners are told its index. setContext and setIconManager
 * must run before initGroups, because building the groups and refreshing the map use both.
 */
package com.velbevex.mobile.repositories;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.groups.Group;
import com.velbevex.mobile.usercontrols.CheckBoxButtonStatus;
import com.velbevex.mobile.usercontrols.IconManager;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.IVelbevexWorldListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton that listens to VelbevexWorld and keeps the group tree shown in the filter page. Each
 * Filter owns one Group and keeps that group's device list. A device is shown when any shown group
 * contains it. Edits go to statusTemp. applyChanges copies them to status, and cancelChanges
 * copies status back.
 */
public class GroupsFilter implements IVelbevexWorldListener {
    /**
     * One Filter per filtered group, added in the order initGroups builds them.
     * isDevicePassedOnFilters stops at the first filter that shows the device, so the order does
     * not change the result.
     */
    private final ArrayList<Filter> mFilters = new ArrayList<>();
    private final ArrayList<IGroupsFilterListener> mListeners = new ArrayList<>();
    /**
     * Holds top-level groups only. Nested groups are reached through getChildren, and every
     * recursive status walk starts from this list.
     */
    private final ArrayList<Group> mGroups = new ArrayList<>();
    /**
     * getShownDevices returns this list itself, so callers see it change when refreshDevicesOnMap
     * rebuilds it or onDeviceChanged edits it in place.
     */
    private final ArrayList<ArvDevice> mShownDevices = new ArrayList<>();
    /**
     * Holds only alarms whose device is in mShownDevices. onAlarmReceived inserts at index 0,
     * while the rebuild paths keep the order of the world's alarm list.
     */
    private final ArrayList<ArvAlarm> mShownAlarms = new ArrayList<>();
    /**
     * Needed for the group titles in initGroups, for the local broadcast and for the error path of
     * refreshDevicesOnMap, so it must be set before any of them runs.
     */
    private Activity mActivity;
    private static GroupsFilter mInstance;
    /**
     * Set by initGroups. refreshAllVehiclesGroup and refreshDevicesOnMap compare groups against it
     * by reference.
     */
    private Group mAllVehiclesGroup;
    private IconManager mIconManager;
    private View mSelectedMapObjectView;

    /**
     * Registers with the world once, when instance() first creates the singleton. From then on,
     * world callbacks reach this object.
     */
    private GroupsFilter() {
        VelbevexWorld.getInstance().addListener(this);
    }

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static GroupsFilter instance() {
        if (mInstance == null) {
            mInstance = new GroupsFilter();
        }

        return mInstance;
    }

    public void setContext(Activity activity) {
        mActivity = activity;
    }

    public void setIconManager(IconManager iconManager) {
        mIconManager = iconManager;
    }

    public void setSelectedMapObjectView(View selectedMapObjectView) {
        mSelectedMapObjectView = selectedMapObjectView;
    }

    /**
     * A listener already in the list is ignored, so each listener is told about an event once.
     */
    public void addListener(IGroupsFilterListener listener) {
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }

    public void removeListener(IGroupsFilterListener listener) {
        if (mListeners.contains(listener))
            mListeners.remove(listener);
    }

    public ArrayList<Group> getGroups() {
        return mGroups;
    }

    public ArrayList<ArvDevice> getShownDevices() {
        return mShownDevices;
    }

    public ArrayList<ArvAlarm> getShownAlarms() {
        return mShownAlarms;
    }

    /**
     * Counts the shown alarms whose isRead is false. For example, three shown alarms with one read
     * gives 2. Alarms of hidden devices are never counted.
     */
    public int getUnreadAlarms() {
        int unReadAlarms = 0;

        for (ArvAlarm alarm : mShownAlarms) {
            if (!alarm.isRead())
                unReadAlarms++;
        }

        return unReadAlarms;
    }

    /**
     * Clears every list first, so a second call drops the earlier groups, filters and shown
     * devices before it builds the new tree.
     */
    public void initGroups(ArrayList<Group> userDefinedGroups) {
        mGroups.clear();
        mShownDevices.clear();
        mShownAlarms.clear();
        mFilters.clear();

        mAllVehiclesGroup = new Group(R.drawable.ic_independent_all_vehicle,
                mActivity.getString(R.string.groupPageAllVehicles), true,
                R.string.groupPageAllVehicles);
        // The all-vehicles group starts unchecked in both the committed and the pending state.
        mAllVehiclesGroup.setStatus(CheckBoxButtonStatus.Unchecked);
        mAllVehiclesGroup.setStatusTemp(CheckBoxButtonStatus.Unchecked);
        // This filter accepts every device. While the all-vehicles group is shown, any device with
        // a position and a map object passes.
        mFilters.add(new AllDeviceFilter(mAllVehiclesGroup));
        mGroups.add(mAllVehiclesGroup);

        Group movingDevicesGroup = new Group(R.drawable.state_ic_moving,
                mActivity.getString(R.string.groupMoving), true, R.string.groupMoving);
        // Each state group gets a DeviceStateFilter holding one state code. A device lands in the
        // group whose code equals its state field.
        mFilters.add(new DeviceStateFilter(movingDevicesGroup, 1));
        mGroups.add(movingDevicesGroup);

        // The parent groups for parked and offline devices get no filter of their own. Their
        // devices come only from their child groups, and their checkbox follows the children
        // through setParentStatusOfGroup.
        Group parkedDevicesGroup = new Group(R.drawable.state_ic_stopped,
                mActivity.getString(R.string.groupStopped), true, R.string.groupStopped);
        Group engineOffDeviceGroup = new Group(R.drawable.state_ic_stopped,
                mActivity.getString(R.string.groupEngineOff), true, R.string.groupEngineOff);
        mFilters.add(new DeviceStateFilter(engineOffDeviceGroup, 2));
        parkedDevicesGroup.addItem(engineOffDeviceGroup);

        Group idlingDeviceGroup = new Group(R.drawable.state_ic_idling,
                mActivity.getString(R.string.groupIdling), true, R.string.groupIdling);
        mFilters.add(new DeviceStateFilter(idlingDeviceGroup, 3));
        parkedDevicesGroup.addItem(idlingDeviceGroup);

        Group idlingViolatedDeviceGroup = new Group(R.drawable.state_ic_idling_violation,
                mActivity.getString(R.string.groupIdlingViolated), true,
                R.string.groupIdlingViolated);
        mFilters.add(new DeviceStateFilter(idlingViolatedDeviceGroup, 4));
        parkedDevicesGroup.addItem(idlingViolatedDeviceGroup);
        mGroups.add(parkedDevicesGroup);

        Group offlineDevicesGroup = new Group(R.drawable.state_ic_error_long,
                mActivity.getString(R.string.groupNoPosition), true, R.string.groupNoPosition);
        Group shortCommDeviceGroup = new Group(R.drawable.state_ic_error_long,
                mActivity.getString(R.string.groupShortCommFailure), true,
                R.string.groupShortCommFailure);
        mFilters.add(new DeviceStateFilter(shortCommDeviceGroup, 5));
        offlineDevicesGroup.addItem(shortCommDeviceGroup);

        Group longCommDeviceGroup = new Group(R.drawable.state_ic_gps_error,
                mActivity.getString(R.string.groupLongCommFailure), true,
                R.string.groupLongCommFailure);
        mFilters.add(new DeviceStateFilter(longCommDeviceGroup, 6));
        offlineDevicesGroup.addItem(longCommDeviceGroup);

        Group commErrorDeviceGroup = new Group(R.drawable.state_ic_missing,
                mActivity.getString(R.string.groupCommError), true, R.string.groupCommError);
        commErrorDeviceGroup.setStatus(CheckBoxButtonStatus.Unchecked);
        commErrorDeviceGroup.setStatusTemp(CheckBoxButtonStatus.Unchecked);
        mFilters.add(new DeviceStateFilter(commErrorDeviceGroup, 7));
        offlineDevicesGroup.addItem(commErrorDeviceGroup);

        Group undefGpsDeviceGroup = new Group(R.drawable.state_ic_no_gps,
                mActivity.getString(R.string.groupUndefinedGpsSignal), true,
                R.string.groupUndefinedGpsSignal);
        mFilters.add(new DeviceStateFilter(undefGpsDeviceGroup, 12));
        offlineDevicesGroup.addItem(undefGpsDeviceGroup);
        mGroups.add(offlineDevicesGroup);

        Group noGpsDeviceGroup = new Group(R.drawable.state_ic_no_gps,
                mActivity.getString(R.string.groupNoGps), true, R.string.groupNoGps);
        mFilters.add(new NoGpsFilter(noGpsDeviceGroup));
        mGroups.add(noGpsDeviceGroup);

        Group emergencyDeviceGroup = new Group(R.drawable.state_ic_emergency,
                mActivity.getString(R.string.groupDevicesInEmergency), true,
                R.string.groupDevicesInEmergency);
        mFilters.add(new DeviceEmergencyFilter(emergencyDeviceGroup));
        mGroups.add(emergencyDeviceGroup);

        Group customDeviceGroups = new Group(R.drawable.ic_user_defined,
                mActivity.getString(R.string.groupCustomDeviceGroups), false,
                R.string.groupCustomDeviceGroups);
        // User groups go under one container. addUserDefinedGroupsFilters then checks the whole
        // subtree and adds filters for its leaves.
        customDeviceGroups.addItems(userDefinedGroups);
        addUserDefinedGroupsFilters(customDeviceGroups);
        mGroups.add(customDeviceGroups);

        Group independentDeviceGroup = new Group(R.drawable.ic_independent_all_vehicle,
                mActivity.getString(R.string.groupIndependentDevices), false,
                R.string.groupIndependentDevices);
        mFilters.add(new IndependentDeviceGroup(independentDeviceGroup));
        mGroups.add(independentDeviceGroup);

        Group dvrDeviceGroup = new Group(R.drawable.icon_dvr_group, mActivity.getString(R.string.hasDVR), true, R.string.hasDVR);
        mFilters.add(new DVRGroupFilter(dvrDeviceGroup));
        mGroups.add(dvrDeviceGroup);

        // The filters must fill the group device lists before applyChanges, because
        // refreshDevicesOnMap decides visibility from those lists. Passing applyAll as true also
        // runs the static filters, which are not run again on device updates.
        applyAllFiltersToAllDevice();
        applyChanges();
    }

    /**
     * Example: a container with children A and B, where B holds C and D, gets filters for A, C and
     * D only. Every node, the container included, is checked in both states. A container with no
     * children gets a filter for itself.
     */
    private void addUserDefinedGroupsFilters(Group group) {
        group.setStatus(CheckBoxButtonStatus.Checked);
        group.setStatusTemp(CheckBoxButtonStatus.Checked);

        if (group.getChildren().isEmpty()) {
            mFilters.add(new DeviceUserGroupFilter(group));
        } else {
            for (Group childGroup : group.getChildren()) {
                addUserDefinedGroupsFilters(childGroup);
            }
        }
    }

    private void applyAllFiltersToAllDevice() {
        for (ArvDevice arvDevice : VelbevexWorld.getInstance().getDevices()) {
            applyAllFiltersToDevice(arvDevice, true);
        }
    }

    /**
     * Copies the top-level list, so the caller's list keeps the entries removed here. Nested
     * children lists are pruned as returned by getChildren.
     */
    private ArrayList<Group> shownUserDefinedGroups(ArrayList<Group> userDefinedGroups) {
        ArrayList<Group> shownGroups = new ArrayList<>(userDefinedGroups);
        arrangeShownGroups(shownGroups);

        return shownGroups;
    }

    /**
     * Hidden groups are gathered first and removed after the loop, because removing from a list
     * inside its for-each loop throws ConcurrentModificationException. Shown groups have their own
     * children lists pruned recursively.
     */
    private void arrangeShownGroups(ArrayList<Group> shownGroups) {
        ArrayList<Group> removeItems = new ArrayList<>();
        for (Group group : shownGroups) {
            if (group.isShown()) {
                arrangeShownGroups(group.getChildren());
            } else
                removeItems.add(group);
        }

        shownGroups.removeAll(removeItems);
    }

    /**
     * Leaves only the group with the given id selected. All pending states are cleared, the match
     * and its subtree are checked, and its ancestors are recomputed before applyChanges commits.
     * When no group has the id, the pending states stay unchecked and nothing is committed until
     * applyChanges or cancelChanges runs.
     */
    public void openGroupById(long id) {
        uncheckAllGroups(mGroups);
        Group notifiedGroup = groupById(id, mGroups);
        if (notifiedGroup != null) {
            notifiedGroup.setStatusTemp(CheckBoxButtonStatus.Checked);
            setChildrenStatusOfGroup(notifiedGroup);
            setParentStatusOfGroup(notifiedGroup);
            applyChanges();
        }
    }

    private void uncheckAllGroups(List<Group> allGroups) {
        for (Group group : allGroups) {
            group.setStatusTemp(CheckBoxButtonStatus.Unchecked);
            uncheckAllGroups(group.getChildren());
        }
    }

    /**
     * Depth-first search that returns the first match. The found group is marked checked in both
     * states; on the way back up, each level sets that same found group again and leaves the
     * ancestors untouched.
     */
    private Group groupById(long id, List<Group> allGroups) {
        for (Group group : allGroups) {
            if (group.getId() == id) {
                group.setStatus(CheckBoxButtonStatus.Checked);
                group.setStatusTemp(CheckBoxButtonStatus.Checked);
                return group;
            }

            Group targetGroup = groupById(id, group.getChildren());
            if (targetGroup != null) {
                targetGroup.setStatus(CheckBoxButtonStatus.Checked);
                targetGroup.setStatusTemp(CheckBoxButtonStatus.Checked);
                return targetGroup;
            }
        }
        return null;
    }

    /**
     * Copies the parent's pending state to every descendant, so checking a parent marks all of its
     * nested groups checked.
     */
    public void setChildrenStatusOfGroup(Group parentGroup) {
        for (Group group : parentGroup.getChildren()) {
            group.setStatusTemp(parentGroup.getStatusTemp());
            setChildrenStatusOfGroup(group);
        }
    }

    /**
     * Example: with three children, two Checked and one Unchecked, neither count reaches 3, so the
     * group becomes Indeterminate. An Indeterminate child adds to neither count and so always
     * gives Indeterminate. A group without children keeps its state, and the walk continues up
     * through each parent.
     */
    public void setParentStatusOfGroup(Group group) {
        if (group.getChildren().size() > 0) {
            int unCheckedCount = 0;
            int checkedCount = 0;

            for (Group childGroup : group.getChildren()) {
                switch (childGroup.getStatusTemp()) {
                    case Checked:
                        checkedCount++;
                        break;
                    case Unchecked:
                        unCheckedCount++;
                        break;
                }
            }

            group.setStatusTemp(unCheckedCount == group.getChildren().size() ?
                    CheckBoxButtonStatus.Unchecked :
                    checkedCount == group.getChildren().size() ?
                            CheckBoxButtonStatus.Checked :
                            CheckBoxButtonStatus.Indeterminate);
        }

        if (group.getParent() != null)
            setParentStatusOfGroup(group.getParent());
    }

    // The all-vehicles group stays checked only when no group or every group is checked.
    public void refreshAllVehiclesGroup(Group changedGroup) {
        // Reads only the top-level groups, so nested choices count through their parents' pending
        // state. Example: all-vehicles Unchecked, one state group Checked and the rest Unchecked
        // gives atLeastOneChecked true and allChecked false, so all-vehicles stays Unchecked.
        if (changedGroup != mAllVehiclesGroup) {
            boolean atLeastOneChecked = false;
            for (Group group : mGroups) {
                // Once the flag is true it stays true. The scan also covers mAllVehiclesGroup
                // itself.
                if (atLeastOneChecked || group.getStatusTemp() != CheckBoxButtonStatus.Unchecked) {
                    atLeastOneChecked = true;
                }
            }

            boolean allChecked = true;
            for (Group group : mGroups) {
                if (!allChecked || group.getStatusTemp() != CheckBoxButtonStatus.Checked) {
                    allChecked = false;
                }
            }

            mAllVehiclesGroup.setStatusTemp(atLeastOneChecked && !allChecked ?
                    CheckBoxButtonStatus.Unchecked : CheckBoxButtonStatus.Checked);
        } else {
            // Choosing all-vehicles clears every other pending choice, nested groups included.
            uncheckAllGroups(mGroups);
            mAllVehiclesGroup.setStatusTemp(CheckBoxButtonStatus.Checked);
        }
    }

    /**
     * Commits the pending states across the whole tree, then rebuilds the map, the shown devices
     * and the alarms from the committed states.
     */
    public void applyChanges() {
        applyChangesForGroups(mGroups);
        refreshDevicesOnMap();
    }

    private void applyChangesForGroups(ArrayList<Group> groups) {
        for (Group group : groups) {
            group.setStatus(group.getStatusTemp());
            applyChangesForGroups(group.getChildren());
        }
    }

    /**
     * Resets only the pending states. The map is not refreshed, because the committed states it
     * was built from did not change.
     */
    public void cancelChanges() {
        cancelChangesForGroups(mGroups);
    }

    private void cancelChangesForGroups(ArrayList<Group> groups) {
        for (Group group : groups) {
            group.setStatusTemp(group.getStatus());
            cancelChangesForGroups(group.getChildren());
        }
    }

    /**
     * A zero latitude or a zero longitude alone makes the device count as having no position, and
     * such a device is never shown.
     */
    private boolean isDeviceHasCoordinate(ArvDevice device) {
        return device.getLatitude() != 0 && device.getLongitude() != 0;
    }

    private boolean isDevicePassedOnFilters(ArvDevice device) {
        for (Filter filter : mFilters) {
            if (filter.isDeviceShown(device))
                return true;
        }

        return false;
    }

    /**
     * A focused map object is shown even when no filter passes it, so the focused device stays on
     * the map. A device without a position or a map object is never shown.
     */
    private boolean isDeviceShown(ArvDevice device) {
        if (isDeviceHasCoordinate(device) && device.getMapObject() != null) {
            if (((ArvMapObject) device.getMapObject()).isFocused())
                return true;

            return isDevicePassedOnFilters(device);
        } else return false;
    }

    /**
     * Requires setIconManager to have run, because each device's state image is read from
     * mIconManager.
     */
    public void refreshDevicesOnMap() {
        mShownDevices.clear();
        ArrayList<ArvMapObject> shownMapObjects = new ArrayList<>();

        for (ArvDevice device : VelbevexWorld.getInstance().getDevices()) {
            // A device with no state image is skipped entirely. It is not added to the shown
            // devices or to the new layer, so it drops off the map when the layer is cleared
            // below.
            if (mIconManager.getStateImage(device) == 0)
                continue;

            // Runs before isDeviceShown, which reads the device's map object.
            Utils.updateMapObjectOfDevice(device, mSelectedMapObjectView, mIconManager, true);

            if (isDeviceShown(device)) {
                mShownDevices.add(device);
                ((ArvMapObject) device.getMapObject()).setObjectVisibleOnMap(true);
                shownMapObjects.add(((ArvMapObject) device.getMapObject()));
            } else {
                ((ArvMapObject) device.getMapObject()).setObjectVisibleOnMap(false);
            }
        }

        if (Repository.instance().getMainMap() != null) {
            // Replaces the whole vehicles layer with the objects shown now, rather than editing it
            // object by object.
            Repository.instance().getMainMap().removeAllMapObjectsFromLayer(Constants.VEHICLES_LAYER);
            Repository.instance().getMainMap().addMapObjects(shownMapObjects, Constants.VEHICLES_LAYER);

            // Does the same rebuild as refreshShownAlarms, but only when a main map exists.
            List<ArvAlarm> allAlarms = VelbevexWorld.getInstance().getAlarms();
            mShownAlarms.clear();
            for (ArvAlarm alarm : allAlarms) {
                if (mShownDevices.contains(alarm.getDevice())) {
                    mShownAlarms.add(alarm);
                }
            }

            // True when any top-level group other than all-vehicles is committed as Checked or
            // Indeterminate. It is sent as isFiltered.
            boolean isChildOfGroupChecked = false;
            for (Group group : mGroups) {
                if (group != mAllVehiclesGroup) {
                    if (isChildOfGroupChecked || group.getStatus() != CheckBoxButtonStatus.Unchecked){
                        isChildOfGroupChecked = true;
                    }
                }
            }

            Intent intent = new Intent("onGroupFilteredChanged");
            intent.putExtra("isFiltered", isChildOfGroupChecked);
            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
        } else {
            Utils.returnLoginByError(mActivity);
        }
    }

    // Static filters are only applied when applyAll is set.
    private void applyAllFiltersToDevice(ArvDevice arvDevice, boolean applyAll) {
        // onDeviceChanged passes applyAll as false, so only the state, emergency and no-GPS
        // filters react to device updates. Membership in the all-device, user group, DVR and
        // independent groups is fixed when initGroups runs.
        for (Filter filter : mFilters) {
            if (applyAll || !filter.isStaticFilter())
                filter.applyFilter(arvDevice);
        }
    }

    /**
     * Keeps the order of the world's alarm list, unlike onAlarmReceived, which prepends.
     */
    private void refreshShownAlarms() {
        mShownAlarms.clear();
        for (ArvAlarm alarm : VelbevexWorld.getInstance().getAlarms()) {
            if (mShownDevices.contains(alarm.getDevice()))
                mShownAlarms.add(alarm);
        }
    }

    @Override
    public void onStateChange(ArvWorldState arvWorldState) {
    }

    @Override
    public void onDeviceChanged(ArvDevice arvDevice) {
        // Posting to the main looper runs this work on the main thread, in post order, whichever
        // thread calls onDeviceChanged. The lists, the map and the listeners are then all touched
        // from one thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Only the dynamic filters run again here, before visibility is decided from the group
            // lists.
            applyAllFiltersToDevice(arvDevice, false);

            boolean isDeviceShown = isDeviceShown(arvDevice);

            // Three cases: a shown device that no longer passes is removed, a passing device is
            // updated or added, and a device that was hidden and stays hidden is left alone.
            if (mShownDevices.contains(arvDevice) && !isDeviceShown) {
                // The index is taken before removal, so listeners get the position the device
                // held. For example, shown [A, B, C] with B now hidden reports index 1.
                int deviceIndex = mShownDevices.indexOf(arvDevice);
                mShownDevices.remove(arvDevice);
                refreshShownAlarms();
                ((ArvMapObject) arvDevice.getMapObject()).setObjectVisibleOnMap(false);
                if (Repository.instance().getMainMap() != null)
                    Repository.instance().getMainMap().removeMapObjectById(arvDevice.getNode(), Constants.VEHICLES_LAYER);

                // Sorted by node id, ignoring case. After the first change made here, the list
                // order no longer depends on the world's device order.
                Collections.sort(mShownDevices, (device, device2) -> device.getNodeId().
                        compareToIgnoreCase(device2.getNodeId()));

                for (IGroupsFilterListener listener : mListeners) {
                    listener.onDeviceRemovedFromShownDevices(arvDevice, deviceIndex);
                }
            } else if (isDeviceShown) {
                Utils.updateMapObjectOfDevice(arvDevice, mSelectedMapObjectView, mIconManager, false);

                if (mShownDevices.contains(arvDevice)) {
                    ArvMapObject mapObject = ((ArvMapObject) arvDevice.getMapObject());
                    // Keeps the map centred on a focused device as its position updates.
                    if (mapObject.isFocused() && Repository.instance().getMainMap() != null)
                        Repository.instance().getMainMap().setMapCenter(mapObject, true);

                    if (Repository.instance().getMainMap() != null && mapObject.getInfoView() != null &&
                            mapObject.getInfoView().getVisibility() == View.VISIBLE)
                        Repository.instance().getMainMap().selectedDeviceInfoWindow();

                    for (IGroupsFilterListener listener : mListeners) {
                        listener.onDeviceUpdatedOnShownDevices(arvDevice,
                                mShownDevices.indexOf(arvDevice));
                    }
                } else {
                    // Example: shown [a1, c3] plus B2 sorts to [a1, B2, c3], so listeners receive
                    // index 1.
                    mShownDevices.add(arvDevice);
                    Collections.sort(mShownDevices, (device, device2) -> device.getNodeId().
                            compareToIgnoreCase(device2.getNodeId()));

                    refreshShownAlarms();

                    ((ArvMapObject) arvDevice.getMapObject()).setObjectVisibleOnMap(true);
                    if (Repository.instance().getMainMap() != null)
                        Repository.instance().getMainMap().addMapObject(((ArvMapObject) arvDevice.getMapObject()), Constants.VEHICLES_LAYER);

                    for (IGroupsFilterListener listener : mListeners) {
                        listener.onDeviceAddedToShownDevices(arvDevice,
                                mShownDevices.indexOf(arvDevice));
                    }
                }
            }
        });
    }

    @Override
    public void onAlarmReceived(ArvAlarm arvAlarm) {
        Log.e("TAGTAG", "onAlarmReceived: " + arvAlarm.alarmDescription);

        // Posted to the main looper for the same reason as in onDeviceChanged, so it stays ordered
        // with device updates.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Alarms are kept only for currently shown devices, newest first. One that the
                // device's own update already brought in through refreshShownAlarms is not added twice.
                if (mShownDevices.contains(arvAlarm.getDevice())) {
                    if (!mShownAlarms.contains(arvAlarm))
                        mShownAlarms.add(0, arvAlarm);
                    for (IGroupsFilterListener listener : mListeners) {
                        listener.onAlarmReceived(arvAlarm);
                    }
                }
            }
        });
    }

    @Override
    public void onDoubleLogin(String s) {
    }

    @Override
    public void onConnectionClosed() {
    }

    /**
     * The Group passed in holds the device list this filter fills. isDeviceShown reads that list
     * together with the group's shown flag.
     */
    public abstract static class Filter {
        private Group mGroup = null;

        Filter(Group group) {
            mGroup = group;
        }

        public boolean isDeviceShown(ArvDevice arvDevice) {
            return mGroup.isShown() && mGroup.getDeviceList().contains(arvDevice);
        }

        /**
         * Each call either adds or removes the device, so running a filter again after a device
         * changes moves it into or out of the group.
         */
        public void applyFilter(ArvDevice arvDevice) {
            if (isDevicePassedFilter(arvDevice))
                mGroup.addDevice(arvDevice);
            else
                mGroup.removeDevice(arvDevice);
        }

        abstract boolean isDevicePassedFilter(ArvDevice arvDevice);

        /**
         * Static filters run only from initGroups through applyAll; device updates never run them
         * again.
         */
        abstract boolean isStaticFilter();
    }

    private static class DeviceStateFilter extends Filter {
        int mFilterState;

        public DeviceStateFilter(Group group, int filterState) {
            super(group);

            mFilterState = filterState;
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Exact comparison with the one code this group was built with.
            return arvDevice.state == mFilterState;
        }

        @Override
        public boolean isStaticFilter() {
            return false;
        }
    }

    private static class DeviceUserGroupFilter extends Filter {
        private final String mGroupId;

        public DeviceUserGroupFilter(Group group) {
            super(group);

            // Keeps the id as decimal text, to compare it with the tokens of the device's
            // comma-separated group ids.
            mGroupId = group.getId() + "";
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            if (arvDevice.getNodeGroupIds() == null)
                return false;

            // Compares whole tokens, not substrings. For ids "3,12,40", a group with id 12 matches
            // and one with id 1 does not. Tokens are not trimmed, so "3, 12" yields " 12", which
            // does not match.
            String[] userGroupIds = arvDevice.getNodeGroupIds().split(",");
            for (String item : userGroupIds) {
                if (item.contentEquals(mGroupId))
                    return true;
            }

            return false;
        }

        @Override
        public boolean isStaticFilter() {
            return true;
        }
    }

    private static class AllDeviceFilter extends Filter {
        AllDeviceFilter(Group group) {
            super(group);
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Every device passes. Because the filter is static, the all-vehicles list is filled
            // once, in initGroups.
            return true;
        }

        @Override
        public boolean isStaticFilter() {
            return true;
        }
    }

    private static class DeviceEmergencyFilter extends Filter {
        DeviceEmergencyFilter(Group group) {
            super(group);
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Dynamic, so it is checked again on every device change.
            return arvDevice.isEmergencyOn();
        }

        @Override
        public boolean isStaticFilter() {
            return false;
        }
    }

    public static class NoGpsFilter extends Filter {
        NoGpsFilter(Group group) {
            super(group);
        }

        @Override
        boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Dynamic, so a device moves into or out of this group as its noGPS flag changes.
            return arvDevice.noGPS;
        }

        @Override
        boolean isStaticFilter() {
            return false;
        }
    }

    private static class DVRGroupFilter extends Filter {
        DVRGroupFilter(Group group) {
            super(group);
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Any non-null serial counts. Because the filter is static, this is checked only when
            // initGroups runs.
            return arvDevice.dvrSn != null;
        }

        @Override
        public boolean isStaticFilter() {
            return true;
        }
    }

    private static class IndependentDeviceGroup extends Filter {
        IndependentDeviceGroup(Group group) {
            super(group);
        }

        @Override
        public boolean isDevicePassedFilter(ArvDevice arvDevice) {
            // Reads the field directly. A device with no group ids, or an empty id string, counts
            // as independent, and this is checked only when initGroups runs.
            return arvDevice.nodeGroupIds == null ||
                    arvDevice.nodeGroupIds.isEmpty();
        }

        @Override
        public boolean isStaticFilter() {
            return true;
        }
    }
}
