/*
 * Collects shared constants for the app: status codes, notification and storage key names, and
 * default server hosts. The layer numbers are passed as layer ids to the label drawer and the map
 * in DataLoaderManager, with vehicles on layer 0 and buildings on layer 1.
 */
package com.velbevex.mobile.utils;

public class Constants {
    public final static int MENU_ITEMS_COUNT = 5;
    /**
     * These layer ids must stay distinct: if the vehicle and building values were equal, the
     * building clustering setting would overwrite the vehicle one on the same layer.
     */
    public static final int VEHICLES_LAYER = 0;
    public static final int BUILDINGS_LAYER = 1;
    public static final int TEMP_ITEMS_LAYER = 2;
    /**
     * Status codes 0 to 3 are distinct values; SERVER_RESPONSE_STATUS_SUCCESS shares the value 0
     * with STATUS_SUCCESS but is a separate constant.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_COMMUNICATION_ERROR = 2;
    public static final int STATUS_PARSE_ERROR = 3;
    public static final int SERVER_RESPONSE_STATUS_SUCCESS = 0;
    public static final String APP = "FleetApp";

    public static final String NOTIFICATION_ON_GROUP_CHANGED = "onGroupChanged";
    public static final String NOTIFICATION_ON_GROUP_FILTERED_CHANGED = "onGroupFilteredChanged";
    public static final String NOTIFICATION_ON_BACK_BUTTON_CLICKED = "onBackButtonClicked";
    public static final String ACTIVITY_DESTROYED = "activityDestoryed";

    public static final String USER_RIGHT = "userRight";

    public final static String KEY_VEHICLE_LIST_GRID = "vehicleListGrid.v1";
    public final static String KEY_ALARM_LIST_GRID = "alarmListGrid.v1";
    public final static String KEY_BUILDING_LIST_GRID = "buildingListGrid.v1";
    public final static String KEY_SELECTED_VEHICLE_HISTORY_GRID = "selectedVehicleHistoryGrid.v1";
    public final static String KEY_SERVER_ADRESS = "serveraddress";

    public static final String STRING_EMPTY = "";
    public static final String OLD_DEFAULT_URL = "a05.fleetapp.example";
    public final static String DEFAULT_URL = "web.fleetapp.example";
    public final static String DEFAULT_URL_V4 = "rest4.fleetapp.example/";

    public static final String HAS_ERROR = "hasError";
}
