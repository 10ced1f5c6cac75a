package com.velbevex.mobile.repositories;

import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvDevice;

/**
 * Told by GroupsFilter when a device enters, leaves or changes in the shown (filtered) device
 * list, with its index there, and when an alarm of a shown device arrives.
 */
public interface IGroupsFilterListener {

    void onDeviceAddedToShownDevices(ArvDevice device, int index);

    void onDeviceRemovedFromShownDevices(ArvDevice device, int index);

    void onDeviceUpdatedOnShownDevices(ArvDevice device, int index);

    void onAlarmReceived(ArvAlarm alarm);
}
