/*
 * Reads and writes app settings and login data as key-value pairs in the default SharedPreferences
 * of the given context. Each setter writes through apply, which returns before the value reaches
 * disk, while later reads in the same process see the new value at once. Strings default to null
 * and ints to 0 when nothing is stored. getBaseUrl also repairs the stored server address when it
 * reads it.
 */
package com.velbevex.mobile.repositories;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velbevex.mobile.utils.Constants;

/**
 * The settings and credentials kept on the device, in the default shared preferences, where the
 * user settings screen stores the server address.
 */
public class LocalDBManager {

    /**
     * These strings are the stored key names; renaming one loses any value saved under the old
     * name.
     */
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_PUSH_REGISTRATION_ID = "pushRegistrationId";
    private static final String KEY_USER_GROUP = "userGroup";
    private static final String KEY_USER_GROUP_ID = "userGroupId";
    private static final String KEY_DEVICE_INFO_DURATION = "deviceInfoDuration";
    private static final String KEY_MAP_TYPE = "mapType";

    /**
     * One SharedPreferences instance, taken in the constructor, backs every getter and setter.
     */
    private SharedPreferences mPreferences;

    public LocalDBManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The configuration server chosen in the user settings; an address left at the old default
     * moves to the new one.
     */
    public String getBaseUrl() {
        // DEFAULT_URL is used here only when the key is missing; the check below catches a blank
        // address or a stored old default.
        String url = mPreferences.getString(Constants.KEY_SERVER_ADRESS, Constants.DEFAULT_URL);
        if (url == null || url.trim().isEmpty() || url.equals(Constants.OLD_DEFAULT_URL)) {
            url = Constants.DEFAULT_URL;
            // Writes the replacement back, so the stored address matches the one returned.
            putString(Constants.KEY_SERVER_ADRESS, url);
        }
        // Trimming happens only on return, so a stored " host " comes back as "host" while the
        // stored value keeps its spaces.
        return url.trim();
    }

    /**
     * 0 shows the server's own tiles, 1-4 Google's, 5 traffic.
     */
    public int getMapType() {
        return mPreferences.getInt(KEY_MAP_TYPE, 0);
    }

    public void setMapType(int mapType) {
        mPreferences.edit().putInt(KEY_MAP_TYPE, mapType).apply();
    }

    public String getUsername() {
        return mPreferences.getString(KEY_USERNAME, null);
    }

    public void setUsername(String username) {
        putString(KEY_USERNAME, username);
    }

    public String getPassword() {
        return mPreferences.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public String getPushRegistrationId() {
        return mPreferences.getString(KEY_PUSH_REGISTRATION_ID, null);
    }

    public void setPushRegistrationId(String pushRegistrationId) {
        putString(KEY_PUSH_REGISTRATION_ID, pushRegistrationId);
    }

    public String getUserGroup() {
        return mPreferences.getString(KEY_USER_GROUP, null);
    }

    public void setUserGroup(String userGroup) {
        putString(KEY_USER_GROUP, userGroup);
    }

    /**
     * Returns 0 when no group id is stored, so a stored 0 cannot be told apart from no group.
     */
    public int getUserGroupId() {
        return mPreferences.getInt(KEY_USER_GROUP_ID, 0);
    }

    public void setUserGroupId(int userGroupId) {
        mPreferences.edit().putInt(KEY_USER_GROUP_ID, userGroupId).apply();
    }

    public int getDeviceInfoDuration() {
        return mPreferences.getInt(KEY_DEVICE_INFO_DURATION, 0);
    }

    public void setDeviceInfoDuration(int deviceInfoDuration) {
        mPreferences.edit().putInt(KEY_DEVICE_INFO_DURATION, deviceInfoDuration).apply();
    }

    /**
     * Each grid column layout is stored as whatever string the caller passes, and null means no
     * saved layout.
     */
    public String getVehicleListGridColumns() {
        return mPreferences.getString(Constants.KEY_VEHICLE_LIST_GRID, null);
    }

    public void setVehicleListGridColumns(String columns) {
        putString(Constants.KEY_VEHICLE_LIST_GRID, columns);
    }

    public String getAlarmListGridColumns() {
        return mPreferences.getString(Constants.KEY_ALARM_LIST_GRID, null);
    }

    public void setAlarmListGridColumns(String columns) {
        putString(Constants.KEY_ALARM_LIST_GRID, columns);
    }

    public String getSelectedVehicleHistoryGridColumns() {
        return mPreferences.getString(Constants.KEY_SELECTED_VEHICLE_HISTORY_GRID, null);
    }

    public void setSelectedVehicleHistoryGridColumns(String columns) {
        putString(Constants.KEY_SELECTED_VEHICLE_HISTORY_GRID, columns);
    }

    /**
     * Forgets the logged-in user, so the next start does not log in by itself.
     */
    public void clearUserInfo() {
        // Only these four keys are removed; the push registration id, map type, info duration,
        // grid layouts and server address stay.
        mPreferences.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD)
                .remove(KEY_USER_GROUP).remove(KEY_USER_GROUP_ID).apply();
    }

    /**
     * Used by the string setters; each call opens its own editor and applies one change.
     */
    private void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
