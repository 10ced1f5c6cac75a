/*
 * Holds the app's process-wide session and map state behind one lazily created instance, and
 * builds every request this app sends to its backend. Start-up first calls getServerSettings. It
 * reads a base URL from LocalDBManager, fetches the server settings, and rebuilds the Retrofit
 * services and the static BASE_URL and REPORT_URL from them. login then runs on that service and,
 * through loginCallback, stores the session id that later requests put in their Authorization
 * header. Retrofit calls answer through the app's callback types, while the other requests go
 * through WebRequestManager with a header map and either query parameters or a Gson-built UTF-8
 * JSON body. The class also keeps user rights, program and label settings, the start zoom and
 * location, and flags for building objects, polygons and circles on the main map that setMainMap
 * supplies.
 */
package com.velbevex.mobile.repositories;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.models.ArvCircle;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.VelbevexApp;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.menu.MenuManager;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.crashlog.ICrashLogger;
import com.velbevex.mobile.models.Route;
import com.velbevex.mobile.models.StartUpScreen;
import com.velbevex.mobile.models.Suggestion;
import com.velbevex.mobile.models.callbacks.Callback;
import com.velbevex.mobile.models.callbacks.DvrDeviceStatusCallback;
import com.velbevex.mobile.models.callbacks.LoginCallback;
import com.velbevex.mobile.models.reports.Report;
import com.velbevex.mobile.models.serverresponses.ServerSettings;
import com.velbevex.mobile.models.serverresponses.authentication.AuthenticationResponse;
import com.velbevex.mobile.models.serverresponses.devices.DevicesResponse;
import com.velbevex.mobile.models.serverresponses.groups.GroupResponse;
import com.velbevex.mobile.models.serverresponses.setting.alarms.AlarmSetting;
import com.velbevex.mobile.models.serverresponses.setting.labels.Label;
import com.velbevex.mobile.models.serverresponses.setting.password.Password;
import com.velbevex.mobile.models.serverresponses.setting.program.ProgramSetting;
import com.velbevex.mobile.models.serverresponses.userrights.UserRightResponse;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.rest.ApiClient;
import com.velbevex.mobile.rest.ApiClientV4;
import com.velbevex.mobile.rest.ApiInterface;
import com.velbevex.mobile.rest.ApiInterfaceV4;
import com.velbevex.mobile.usercontrols.IconManager;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.AnalyticsTrackers;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.model.AttributeLabel;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.IVelbevexWorldListener;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class Repository implements IVelbevexWorldListener {

    /**
     * Sent as the app OS value at login; getAppOs chooses between this and VALUE_APPOS_HUAWEI.
     */
    private static final String VALUE_APPOS = "android";
    private static final String VALUE_APPOS_HUAWEI = "huawei";
    private static final String VALUE_APPNAME = "arventomobile";
    private static final String VALUE_LOAD = "1";
    /**
     * Prefix of the Authorization value, trailing space included, so a session id of abc123 gives
     * the header value sid abc123.
     */
    private static final String KEY_SESSION_ID = "sid ";
    private static final String KEY_AUTHORIZATION = "Authorization";
    private static final String KEY_NODE_ID = "nodeId";
    private static final String KEY_PHONE_NUMBER = "phoneNr";
    private static final String KEY_LATITUDE = "lat";
    private static final String KEY_LONGITUDE = "lon";
    private static final String KEY_LANGUAGE = "lang";

    /**
     * Paths are appended to BASE_URL, sometimes two at a time: PREFERENCES + PROGRAMS gives
     * /preferences/programs.
     */
    private static final String GET_DEVICES = "/devices";
    private static final String GET_GROUPS = "/groups";
    private static final String GET_HISTORY = "/history";
    private static final String GET_BUILDINGS = "/buildings";
    private static final String TIMEZONE = "/timezone";
    private static final String ALARMS = "/alarms";
    private static final String REPORT = "/report";
    private static final String CUSTOMER = "/customer";
    private static final String MAP = "/map";
    private static final String LABELS = "/labels";
    private static final String REDMINE = "/redmine";
    private static final String START_UP_SCREEN = "/startupscreen";

    private static final String PROGRAMS = "/programs";
    private static final String PASSWORD = "/password";
    private static final String PREFERENCES = "/preferences";
    private static final String EXTRANET = "/extranet";
    private static final String LISTEN_TO_DEVICE_PATH = "/comms/vehicle/listen";
    private static final String BLOCK_DEVICE_PATH = "/comms/vehicle/block";
    private static final String UNBLOCK_DEVICE_PATH = "/comms/vehicle/unblock";
    private static final String LOGOUT = "/auth/logout";
    private static final String START_VALE_DEVICE_PATH = "/comms/vehicle/startvalet";
    private static final String STOP_VALE_DEVICE_PATH = "/comms/vehicle/stopvalet";
    private static final String START_PARK_DEVICE_PATH = "/comms/vehicle/startpark";
    private static final String STOP_PARK_DEVICE_PATH = "/comms/vehicle/stoppark";
    private static final String FROM_POS = "/fromPos";
    private static final String ADDRESS = "/address";
    private static final String SEARCHER = "/searcher";
    private static final String REPORT_PATH_URL = "/web/reportprocess";
    private static final String ROUTE = "/route";
    private static final String COMMS = "/comms";
    private static final String SERVER_SETTINGS_PATH = "/configurationapi/server/%s/";

    /**
     * Created on the first instance() call and cleared by destroyRepository, so the next
     * instance() call builds a fresh object with its fields at their defaults.
     */
    private static Repository mInstance;
    /**
     * Static and overwritten by a successful getServerSettings, so the value outlives
     * destroyRepository and every request builder reads whatever was applied last.
     */
    private static String BASE_URL = "https://api-server.example";
    private static String REPORT_URL = "http://report-server.example";
    /**
     * Set by setLocalDBManager. getServerSettings, the credential accessors, loginCallback and
     * logout all dereference it, so it has to be set before any of them runs.
     */
    private LocalDBManager mLocalDBManager;
    private Tracker mAnalyticsTracker;
    /**
     * Activity used for string resources, the display size, the local broadcast and the
     * service-availability check. login, getLabels, getAlarmSettings, report and applyUserRights
     * need it set through setActivity.
     */
    private Activity mContext;
    private DevicesResponse mDeviceResponse;
    private View mBuildingInfoView;
    /**
     * Assigned only in loginCallback: the server's session id on success and null on every
     * failure. Each header builder reads it at the moment it is called.
     */
    private String mSessionId;
    private String mDvrToken;
    private int mStartZoomLevel;
    /**
     * Remembered by openFragment so that closeFragment can hide the same frame.
     */
    private FrameLayout mFragmentConatiner;
    private ArvLocation mStartLocation;
    private ArrayList<ArvMapObject> mMapObjectList;
    private ArvDevice mSelectedDevice;
    private int mGridColumnSize;
    private MenuManager mMenuManager;
    private boolean mBuildingGrouping;
    private ProgramSetting mProgramSetting;
    private ArrayList<Label> mLabelSettings;
    /**
     * Rebuilt by applyUserRights on each successful login; each right is added at most once per
     * rebuild.
     */
    private ArrayList<UserRights> mUserRights;
    /**
     * Together with the next flag, these guards make the show and hide methods do nothing when the
     * map already is in the requested state.
     */
    private boolean mIsBuildingsShown = false;
    private boolean mIsBuildingCirclesShown;
    private boolean isBuildingsParsed;
    private int mNodeServerPort;

    private ArrayList<ArvCircle> mArvCircles;

    private ApiInterface apiService;
    private ApiInterfaceV4 apiServiceV4;

    private VelbevexMap mMainMap;
    private GroupResponse mGroupResponse;
    private IconManager mIconManager;

    /**
     * Filled from the server settings on a successful getServerSettings; null until then.
     */
    public String mWebAddress;
    public long startTimeForAll;


    /**
     * Registers this instance with the world as a listener; destroyRepository removes that
     * registration.
     */
    private Repository() {
        VelbevexWorld.getInstance().addListener(this);
        mUserRights = new ArrayList<>();
    }

    public static Repository instance() {
        if (mInstance == null) {
            mInstance = new Repository();
        }
        return mInstance;
    }

    /**
     * Clears only the listener registration, the map reference and the singleton. BASE_URL and
     * REPORT_URL are static and keep their last values for the next instance.
     */
    public void destroyRepository() {
        VelbevexWorld.getInstance().removeListener(this);
        mMainMap = null;
        mInstance = null;
    }

    public void setAnalyticsTracker() {
        // Fetches the app-target tracker; getAnalyticsTracker returns null until this has run.
        mAnalyticsTracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    public void setActivity(Activity activity) {
        mContext = activity;
    }

    public Tracker getAnalyticsTracker() {
        return mAnalyticsTracker;
    }

    public void setLocalDBManager(Context context) {
        // Builds a new manager on each call, replacing any earlier one.
        mLocalDBManager = new LocalDBManager(context);
    }

    public LocalDBManager getLocalDBManager() {
        return mLocalDBManager;
    }

    public String getUsername() {
        // Returns what loginCallback last stored, which is null after a failed login that passed
        // no username.
        return mLocalDBManager.getUsername();
    }

    public String getPassword() {
        return mLocalDBManager.getPassword();
    }

    public void clearUserInfo() {
        mLocalDBManager.clearUserInfo();
    }

    public ApiInterface getApiService() {
        return apiService;
    }

    public ApiInterfaceV4 getApiServiceV4() {
        return apiServiceV4;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void openFragment(FragmentActivity activityContext, Fragment fragment, String screenTag) {
        // Makes the frame visible, then replaces whatever fragment it holds with the given one
        // under screenTag.
        mFragmentConatiner = (FrameLayout) activityContext.findViewById(R.id.fragment_frame);
        mFragmentConatiner.setVisibility(View.VISIBLE);
        activityContext.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, fragment, screenTag).commit();
    }

    public void closeFragment(FragmentActivity activityContext, Fragment fragment) {
        // Hides the frame stored by openFragment, so openFragment must have run on this instance
        // before this is called.
        activityContext.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        mFragmentConatiner.setVisibility(View.GONE);
    }

    public boolean isBuildingsShown() {
        return mIsBuildingsShown;
    }

    public boolean isBuildingCirclesShown() {
        return mIsBuildingCirclesShown;
    }

    /**
     * Gives every building in the world a map object and puts them all on the buildings layer. A
     * building with a non-empty polygon string also has its polygon drawn on the map and gets no
     * info view; one without a polygon gets the shared mBuildingInfoView. mMainMap must already be
     * set through setMainMap.
     */
    public void showBuildings() {

        if (!mIsBuildingsShown) {
            List<ArvBuilding> arvBuildings = VelbevexWorld.getInstance().getBuildings();
            ArrayList<ArvMapObject> mapObjects = new ArrayList<>();
            for (ArvBuilding arvBuilding : arvBuildings) {
                if (arvBuilding.getPolygonString() != null && arvBuilding.getPolygonString().length() != 0) {
                    Utils.updateMapObjectOfBuildingWithoutInfoView(arvBuilding);
                    mMainMap.addPolygon(((ArvMapObject) arvBuilding.getMapObject()).getPolygon());
                } else {
                    Utils.updateMapObjectOfBuilding(arvBuilding, mBuildingInfoView);
                }

                mapObjects.add((ArvMapObject) arvBuilding.getMapObject());
            }
            // Emptying the layer first keeps it to exactly this set of objects, so an earlier show
            // does not leave duplicates.
            mMainMap.removeAllMapObjectsFromLayer(Constants.BUILDINGS_LAYER);
            mMainMap.addMapObjects(mapObjects, Constants.BUILDINGS_LAYER);
            // Circles ticked while the buildings were hidden are drawn once their objects are on
            // the map.
            for (ArvMapObject mapObject : mapObjects) {
                if (mapObject.isCircleShown() && mapObject.getCircle().getCircle() == null) {
                    mapObject.setCircleShown(true);
                }
            }
            mIsBuildingsShown = true;
        }
    }

    public void setMainMap(VelbevexMap mainMap) {
        mMainMap = mainMap;
    }

    public void hideBuildings() {
        // Removes both the layer objects and the polygons, because showBuildings draws polygons
        // apart from the layer.
        if (mIsBuildingsShown) {
            mMainMap.removeAllMapObjectsFromLayer(Constants.BUILDINGS_LAYER);
            hideBuildingPolygons();
            mIsBuildingsShown = false;
        }
    }

    private void hideBuildingPolygons() {
        // Casts each building's map object and removes its polygon, so every building needs the
        // map object that showBuildings creates.
        List<ArvBuilding> arvBuildings = VelbevexWorld.getInstance().getBuildings();
        for (ArvBuilding arvBuilding : arvBuildings) {
            mMainMap.removePolygon(((ArvMapObject) arvBuilding.getMapObject()).getPolygon());
        }
    }

    /**
     * Marks every building's circle as shown, first creating a map object without info view for
     * any building that has none. For buildings not yet on the map, the loop in showBuildings
     * draws these circles later.
     */
    public void showBuildingCircles() {
        if (!mIsBuildingCirclesShown) {
            List<ArvBuilding> arvBuildings = VelbevexWorld.getInstance().getBuildings();
            for (ArvBuilding arvBuilding : arvBuildings) {
                ArvMapObject arvMapObject = (ArvMapObject) arvBuilding.getMapObject();
                if (arvMapObject == null) {
                    Utils.updateMapObjectOfBuildingWithoutInfoView(arvBuilding);
                    ((ArvMapObject) arvBuilding.getMapObject()).setCircleShown(true);
                } else {
                    arvMapObject.setCircleShown(true);
                }
            }
            // The guard above means this flip always turns the flag on.
            mIsBuildingCirclesShown = !mIsBuildingCirclesShown;
        }
    }

    /**
     * Clears the circle mark on each existing map object. A building with no map object only gets
     * one built, and its circle mark is not changed.
     */
    public void hideBuildingCircles() {
        if (mIsBuildingCirclesShown) {
            List<ArvBuilding> arvBuildings = VelbevexWorld.getInstance().getBuildings();
            for (ArvBuilding arvBuilding : arvBuildings) {
                ArvMapObject arvMapObject = (ArvMapObject) arvBuilding.getMapObject();
                if (arvMapObject == null) {
                    Utils.updateMapObjectOfBuildingWithoutInfoView(arvBuilding);
                } else {
                    arvMapObject.setCircleShown(false);
                }
            }
            // The guard above means this flip always turns the flag off.
            mIsBuildingCirclesShown = !mIsBuildingCirclesShown;
        }
    }

    /**
     * Must run after setLocalDBManager, because its first step points apiService at the stored
     * base URL to reach the settings endpoint. The company name is sent with the current time in
     * milliseconds. callback.call(false) means the settings were applied, and true means they were
     * not.
     */
    public void getServerSettings(String companyName, Callback callback) {

        setApiService(getLocalDBManager().getBaseUrl());

        final Call<ServerSettings> call = apiService.getServerSettings(companyName, new Date().getTime());
        call.enqueue(new retrofit2.Callback<ServerSettings>() {
            @Override
            public void onResponse(Call<ServerSettings> call, Response<ServerSettings> response) {

                // Needs both a 200 code and a body. Any other response reports failure to the
                // callback first and then logs one exception for each missing condition, so a
                // non-200 response with no body logs twice.
                if (response.code() == 200 && response.body() != null) {

                    ServerSettings serverSettings = response.body();
                    mWebAddress = serverSettings.getWebAddress();
                    // Map server address, port as text, map name and protocol go into static
                    // fields of VelbevexMap.
                    VelbevexMap.velbevexMapUrl = serverSettings.getMapServerAddress();
                    VelbevexMap.velbevexMapPort = serverSettings.getMapServerPort().toString();
                    VelbevexMap.velbevexMapName = serverSettings.getMapName();
                    VelbevexMap.velbevexProtocol = serverSettings.getMapProtocol();

                    // The API address gets a trailing slash (api.host becomes api.host/), and
                    // apiService is rebuilt on it, replacing the service built from the stored
                    // URL.
                    BASE_URL = addSlashIfNot(serverSettings.getApiAddress());

                    setApiService(BASE_URL);

                    // The V4 service is built only when the settings carry a V4 address; otherwise
                    // apiServiceV4 keeps its earlier value, and getDvrDeviceStatus calls through
                    // it.
                    if (serverSettings.getApiV4Address() != null) {
                        setV4ApiService(addSlashIfNot(serverSettings.getApiV4Address()));
                    }

                    // Stored without a trailing slash, because report appends REPORT_PATH_URL,
                    // which starts with one.
                    REPORT_URL = serverSettings.getReportRestAddress();

                    // Node server address, port and server version 1 reach the world settings
                    // before the callback reports success.
                    VelbevexWorld.getInstance().mSettings.setSocketAddress(serverSettings.getNodeServerAddress());
                    VelbevexWorld.getInstance().mSettings.setSocketPort(serverSettings.getNodeServerPort());
                    VelbevexWorld.getInstance().mSettings.setServerVersion(VelbevexWorldSettings.SERVER_VERSION_1);
                    callback.call(false);
                } else {

                    callback.call(true);

                    if (response.code() != 200) {
                        AnalyticsLogger.getInstance().logException("Server settings not found! Response Code:" + response.code(), false);
                    }

                    if (response.body() == null) {
                        AnalyticsLogger.getInstance().logException("Server settings not found! Response body null", false);
                    }
                }
            }

            @Override
            public void onFailure(Call<ServerSettings> call, Throwable t) {
                // Network and parsing failures go to the crash logger and are reported to the
                // caller as failure.
                ICrashLogger crashLogger = ArvCrashLogger.getCrashLogger(VelbevexApp.getContext());
                crashLogger.logException(t);

                callback.call(true);
            }
        });
    }

    private String addSlashIfNot(String url) {
        return url.endsWith("/") ? url : url.concat("/");
    }

    private void setV4ApiService(String apiAddress) {
        String correctURL = apiAddress.startsWith("http") ? apiAddress : "https://".concat(apiAddress);
        ApiClientV4.updateBaseUrl(correctURL);
        apiServiceV4 = ApiClientV4.getClient().create(ApiInterfaceV4.class);
    }

    private void setApiService(String apiAddress) {
        // Same prefix rule as setV4ApiService, applied to the main ApiClient and apiService.
        String correctURL = apiAddress.startsWith("http") ? apiAddress : "https://".concat(apiAddress);
        ApiClient.updateBaseUrl(correctURL);
        apiService = ApiClient.getClient().create(ApiInterface.class);
    }

    private String getAppOs() {
        // Returns the VALUE_APPOS_HUAWEI value only when the GMS check fails and the HMS check
        // passes for mContext; every other case, including both available, gives VALUE_APPOS.
        return !ServiceUtils.isGMSAvailable(mContext) && ServiceUtils.isHMSAvailable(mContext) ? VALUE_APPOS_HUAWEI : VALUE_APPOS;

    }

    /**
     * Runs on the apiService built by getServerSettings. It passes the credentials through
     * encodeText, the OS from getAppOs, the fixed app name and load flag, and the reports language
     * code from mContext. Every outcome ends in loginCallback, which sets the code the caller
     * sees: 0 on success, the HTTP status for a non-200 response, the server's error code when the
     * body carries one, and 2 for a missing body or a failed call.
     */
    public void login(String username, String pass, String pushRegisterId, final LoginCallback callback) {

        final Call<AuthenticationResponse> call = apiService.getLogin(encodeText(username), encodeText(pass), getAppOs(), VALUE_APPNAME, pushRegisterId,
                mContext.getString(R.string.reportsLanguageCode), VALUE_LOAD);
        call.enqueue(new retrofit2.Callback<AuthenticationResponse>() {
            @Override
            public void onResponse(Call<AuthenticationResponse> call, Response<AuthenticationResponse> response) {

                if (response.code() != 200) {

                    loginCallback(null, null, null, callback, response.code());
                } else {

                    AuthenticationResponse authenticationResponse = response.body();
                    if (authenticationResponse != null && authenticationResponse.getError() == null) {
                        // The session id goes into the world settings before the program, zoom,
                        // label and rights settings are applied; mSessionId itself is set only at
                        // the end, in loginCallback.
                        VelbevexWorld.getInstance().mSettings.setSessionId(authenticationResponse.result.sessionId);
                        applyProgramSettings(authenticationResponse.result.programSetting);
                        setStartZoomLevelAndLocation(authenticationResponse);


                        // Kept for getProgramSetting after applyProgramSettings has already pushed
                        // the same object into the world settings.
                        mProgramSetting = authenticationResponse.result.programSetting;
                        mLabelSettings = authenticationResponse.result.labelSettings;
                        getLocalDBManager().setUserGroup(authenticationResponse.result.userGroup);
                        getLocalDBManager().setUserGroupId(authenticationResponse.result.userGroupId);

                        applyLabelSettings(mLabelSettings);
                        applyUserRights(authenticationResponse.result.userRights);

                        loginCallback(username, pass, authenticationResponse.result.sessionId, callback, 0);
                    } else {
                        // On a server error the username is still stored but null is passed as the
                        // password; a missing body is reported as code 2.
                        loginCallback(username, null, null, callback, authenticationResponse == null ? 2 : authenticationResponse.getError().getCode());
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResponse> call, Throwable t) {
                Log.d("MobileApp", "Login Error" + t.getMessage());
                ICrashLogger crashLogger = ArvCrashLogger.getCrashLogger(VelbevexApp.getContext());
                crashLogger.logException(t);
                loginCallback(null, null, null, callback, 2);
            }
        });

    }

    /**
     * Formats x and y into a maps URL as the destination pair, using Locale.ENGLISH so the
     * decimals always use a dot: x 41.0082 and y 28.9784 give daddr=41.008200,28.978400. If no
     * activity handles the view intent, a second intent for the same URI is tried, and when that
     * also finds none a long toast asks for a maps application.
     */
    public void gotoLocationOnGoogleMap(double x, double y, Activity context) {

        String ConstUrl = "http://maps.google.com/maps?daddr=%f,%f";

        String urlPattern = String.format(Locale.ENGLISH, ConstUrl, x, y);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPattern));
        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException ex) {

            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPattern));
                context.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                Toast.makeText(context, "Please install a maps application", Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Clears the rights of any earlier login, then adds each right whose response value is 1, plus
     * loadVehicle when its flag is set. The local userRight broadcast goes out only after the list
     * is rebuilt, so receivers that call isUserHasRight see the new rights.
     */
    private void applyUserRights(UserRightResponse userRightResponse) {
        mUserRights.clear();

        addUserRight(userRightResponse.trackVehicles, UserRights.TrackVehicles);
        addUserRight(userRightResponse.defineMapObject, UserRights.DefineMapObject);
        addUserRight(userRightResponse.routeHistory, UserRights.RouteHistory);
        addUserRight(userRightResponse.takeReport, UserRights.TakeReport);
        addUserRight(userRightResponse.changeUserOptions, UserRights.ChangeUserOptions);
        addUserRight(userRightResponse.changePassword, UserRights.ChangePassword);
        addUserRight(userRightResponse.blockFuel, UserRights.BlockFuel);

        if (userRightResponse.loadVehicle)
            mUserRights.add(UserRights.loadVehicle);

        Intent userRightsIntent = new Intent("userRight");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(userRightsIntent);

    }

    private void addUserRight(Integer right, UserRights userRight) {
        // The Integer is unboxed for the comparison, so right must not be null; any value other
        // than 1, such as 0 or 2, grants nothing.
        if (right == 1)
            mUserRights.add(userRight);
    }

    public boolean isUserHasRight(UserRights right) {
        return mUserRights.contains(right);
    }

    public ProgramSetting getProgramSetting() {
        return mProgramSetting;
    }

    /**
     * Pushes the tracking preference, the distance unit and three durations into the world
     * settings, each duration multiplied by 60, so 5 is stored as 300. mBuildingGrouping is
     * assigned before isBuildingGrouping reads it, so the building-count override still applies on
     * top. Clustering on the map changes only if setMainMap has already run.
     */
    public void applyProgramSettings(ProgramSetting programSetting) {
        VelbevexWorld.getInstance().mSettings.setTrackingPreference(programSetting.getTrackingPrefence());
        VelbevexWorld.getInstance().mSettings.setCommErrorShortLimit(programSetting.getGpsSignalFailureDuration() * 60);
        VelbevexWorld.getInstance().mSettings.setCommErrorLongLimit(programSetting.getCommErrorDuration() * 60);
        VelbevexWorld.getInstance().mSettings.setCommErrorDisappearLimit(programSetting.getCommErrorVehicleDisplayDuration() * 60);
        VelbevexWorld.getInstance().mSettings.setDistanceUnit(programSetting.getDistanceUnit());
        mBuildingGrouping = programSetting.getBuildingGrouping();

        if (mMainMap != null) {
            mMainMap.setIsClustered(programSetting.getVehicleGrouping(), Constants.VEHICLES_LAYER);
            mMainMap.setIsClustered(isBuildingGrouping(), Constants.BUILDINGS_LAYER);
        }

    }

    /**
     * Replaces the world's labels. Unselected labels are skipped. A selected label in group
     * attribute becomes an AttributeLabel built from its name and value, and any other selected
     * label adds only its value.
     */
    public void applyLabelSettings(ArrayList<Label> label) {
        VelbevexWorld instance = VelbevexWorld.getInstance();
        instance.mSettings.clearLabels();
        for (Label lb : label) {
            if (lb.getSelected()) {
                // contentEquals is an exact, case-sensitive match, so a group of Attribute falls
                // into the plain-label branch.
                if (lb.getGroup().contentEquals("attribute"))
                    instance.mSettings.addAttributeLabel(new AttributeLabel(lb.getName(), lb.getValue()));
                else
                    instance.mSettings.addLabel(lb.getValue());
            }
        }
    }

    /**
     * Asks the V4 service about a single node and treats it as a DVR camera when its id appears
     * verbatim in the returned list: sending N1 and getting back N1 and N7 gives true. A success
     * reports (false, 200, flag); an unsuccessful response or a failed call reports (true, 0,
     * false).
     */
    public void getDvrDeviceStatus(final String nodeID, final DvrDeviceStatusCallback callback) {

        final ArrayList<String> nodeIds = new ArrayList<>();
        nodeIds.add(nodeID);

        final Call<ArrayList<String>> call = apiServiceV4.getDvrDeviceStatus(getSessionHeader(), nodeIds);
        call.enqueue(new retrofit2.Callback<ArrayList<String>>() {
            @Override
            public void onResponse(Call<ArrayList<String>> call, Response<ArrayList<String>> response) {

                if (response.isSuccessful()) {
                    boolean isDvrCamera = false;
                    List<String> result = response.body();
                    for (String nodes : result) {
                        if (nodes.contentEquals(nodeID)) {
                            isDvrCamera = true;
                        }
                    }
                    callback.call(false, 200, isDvrCamera);
                } else {
                    callback.call(true, 0, false);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<String>> call, Throwable t) {
                callback.call(true, 0, false);
            }
        });

    }

    /**
     * nodeId, startDate and endDate go out as query parameters exactly as given; the date strings
     * are not parsed or reformatted here.
     */
    public void getHistoryData(String nodeId, String startDate, String endDate, WebRequestManagerCallback callback) {

        HashMap<String, String> header = new HashMap<>();
        header.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        RequestParams requestParams = new RequestParams();
        requestParams.add(KEY_NODE_ID, nodeId);
        requestParams.add("startDate", startDate);
        requestParams.add("endDate", endDate);

        WebRequestManager.get(BASE_URL + GET_HISTORY, header, requestParams, callback);
    }

    /**
     * The same header the request builders below build inline, offered to callers outside this
     * class. Its value is taken when it is called, so a map built before login does not pick up a
     * later session id.
     */
    public HashMap<String, String> getAuthorizationHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(Repository.KEY_AUTHORIZATION, Repository.KEY_SESSION_ID + mSessionId);
        return headers;
    }

    /**
     * The bare Authorization value, as passed to the Retrofit V4 calls such as getDvrDeviceStatus.
     */
    public String getSessionHeader() {
        return KEY_SESSION_ID + mSessionId;
    }

    public String getGroupsUrl() {
        return BASE_URL + GET_GROUPS;

    }

    /**
     * serializeNulls writes null fields as JSON null instead of dropping them; the JSON is posted
     * to /buildings as a UTF-8 string entity.
     */
    public void saveBuilding(ArvBuilding building, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String buildingJsonData = new GsonBuilder().serializeNulls().create().toJson(building);

        StringEntity entity = new StringEntity(buildingJsonData, "UTF-8");

        WebRequestManager.post(BASE_URL + GET_BUILDINGS, headers, entity, callback);
    }

    /**
     * The building id becomes a path segment, so id 42 targets /buildings/42; no body is sent.
     */
    public void deleteBuilding(ArvBuilding buildingData, WebRequestManagerCallback callback) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        WebRequestManager.delete(BASE_URL + GET_BUILDINGS + "/" + buildingData.getBldId(), headers, null, callback);
    }

    public void getTimeZoneList(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        WebRequestManager.get(BASE_URL + PREFERENCES + TIMEZONE, headers, null, callback);
    }

    /**
     * GET and POST share /preferences/programs: this method reads the settings, and
     * saveProgramSettings writes them.
     */
    public void getProgramSettings(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        WebRequestManager.get(BASE_URL + PREFERENCES + PROGRAMS, headers, null, callback);
    }

    public void saveProgramSettings(ProgramSetting programSettings, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String programSettingJsonData = new GsonBuilder().serializeNulls().create().toJson(programSettings);

        StringEntity entity = new StringEntity(programSettingJsonData, "UTF-8");

        WebRequestManager.post(BASE_URL + PREFERENCES + PROGRAMS, headers, entity, callback);
    }

    public void changePassword(Password passwordData, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        // The Password object is serialized whole, nulls included, and posted to
        // /preferences/password.
        String passwordJsonData = new GsonBuilder().serializeNulls().create().toJson(passwordData);

        StringEntity entity = new StringEntity(passwordJsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + PREFERENCES + PASSWORD, headers, entity, callback);
    }

    /**
     * The reports language code from mContext goes out as the lang parameter, so the labels come
     * back for the app's language.
     */
    public void getLabels(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        final RequestParams requestParams = new RequestParams();
        requestParams.add(KEY_LANGUAGE, mContext.getString(R.string.reportsLanguageCode));

        WebRequestManager.get(BASE_URL + PREFERENCES + LABELS, headers, requestParams, callback);
    }

    /**
     * Each label contributes its own getJsonDataForSaving element, so the posted array has one
     * entry per label in list order, not the whole Label objects.
     */
    public void saveLabels(ArrayList<Label> labels, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);


        JsonArray jsonArray = new JsonArray();
        for (Label label : labels) {
            jsonArray.add(label.getJsonDataForSaving());
        }

        String labelsJsonData = new GsonBuilder().serializeNulls().create().toJson(jsonArray);

        StringEntity entity = new StringEntity(labelsJsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + PREFERENCES + LABELS, headers, entity, callback);
    }

    /**
     * Both extranet reads, customer info here and devices below, are plain GETs with only the
     * session header.
     */
    public void getSubscriberInfo(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        WebRequestManager.get(BASE_URL + EXTRANET + CUSTOMER, headers, null, callback);
    }

    public void getSubscriptionDevices(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        WebRequestManager.get(BASE_URL + EXTRANET + GET_DEVICES, headers, null, callback);
    }

    /**
     * Like getLabels, this sends the reports language code as lang; saveAlarmSettings posts the
     * edited list back to the same path.
     */
    public void getAlarmSettings(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        final RequestParams requestParams = new RequestParams();
        requestParams.add(KEY_LANGUAGE, mContext.getString(R.string.reportsLanguageCode));

        WebRequestManager.get(BASE_URL + PREFERENCES + ALARMS, headers, requestParams, callback);
    }

    public void saveAlarmSettings(ArrayList<AlarmSetting> settingList, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String alarmsJsonData = new GsonBuilder().serializeNulls().create().toJson(settingList);

        StringEntity entity = new StringEntity(alarmsJsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + PREFERENCES + ALARMS, headers, entity, callback);
    }


    /**
     * Posts to /comms/map/startupscreen, built from three path constants.
     */
    public void setStartUpScreen(StartUpScreen startUpScreen, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String generalSettingsJsonData = new GsonBuilder().serializeNulls().create().toJson(startUpScreen);

        StringEntity entity = new StringEntity(generalSettingsJsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + COMMS + MAP + START_UP_SCREEN, headers, entity, callback);
    }

    /**
     * Posts the serialized suggestion to the REDMINE + REPORT path under BASE_URL.
     */
    public void sendSuggestion(Suggestion suggestion, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String generalSettingsJsonData = new GsonBuilder().serializeNulls().create().toJson(suggestion);

        StringEntity entity = new StringEntity(generalSettingsJsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + REDMINE + REPORT, headers, entity, callback);
    }

    public void saveAsRoute(Route route, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String jsonData = new GsonBuilder().serializeNulls().create().toJson(route);
        StringEntity entity = new StringEntity(jsonData, "UTF-8");
        WebRequestManager.post(BASE_URL + ROUTE, headers, entity, callback);
    }

    /**
     * The device's node id and the phone number go out as query parameters on a GET.
     */
    public void listenToDevice(ArvDevice device, String telNo, WebRequestManagerCallback callback) {
        RequestParams params = new RequestParams();
        params.add(KEY_NODE_ID, device.getNode());
        params.add(KEY_PHONE_NUMBER, telNo);

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);
        WebRequestManager.get(BASE_URL + LISTEN_TO_DEVICE_PATH, headers, params, callback);
    }

    /**
     * GETs BLOCK_DEVICE_PATH with the device's node id; unblockDevice sends the same parameter to
     * UNBLOCK_DEVICE_PATH.
     */
    public void stopDevice(ArvDevice device, WebRequestManagerCallback callback) {
        RequestParams params = new RequestParams();
        params.add(KEY_NODE_ID, device.getNode());

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);
        WebRequestManager.get(BASE_URL + BLOCK_DEVICE_PATH, headers, params, callback);
    }

    public void unblockDevice(ArvDevice device, WebRequestManagerCallback callback) {
        RequestParams params = new RequestParams();
        params.add(KEY_NODE_ID, device.getNode());

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);
        WebRequestManager.get(BASE_URL + UNBLOCK_DEVICE_PATH, headers, params, callback);
    }

    /**
     * The body has n set to the node id, x to the longitude and y to the latitude, so x carries
     * longitude; isStart chooses the start or the stop path.
     */
    public void valeDevice(ArvDevice device, boolean isStart, WebRequestManagerCallback callback) {

        JsonObject params = new JsonObject();
        params.addProperty("n", device.getNode());
        params.addProperty("x", device.getLongitude());
        params.addProperty("y", device.getLatitude());

        String stringParams = new GsonBuilder().serializeNulls().create().toJson(params);

        StringEntity entity = new StringEntity(stringParams, "UTF-8");

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String url = isStart ? START_VALE_DEVICE_PATH : STOP_VALE_DEVICE_PATH;

        WebRequestManager.post(BASE_URL + url, headers, entity, callback);
    }

    /**
     * Builds the same n, x, y body as valeDevice and posts it to the start or stop park path.
     */
    public void parkDevice(ArvDevice device, boolean isStart, WebRequestManagerCallback callback) {

        JsonObject params = new JsonObject();
        params.addProperty("n", device.getNode());
        params.addProperty("x", device.getLongitude());
        params.addProperty("y", device.getLatitude());

        String stringParams = new GsonBuilder().serializeNulls().create().toJson(params);
        StringEntity entity = new StringEntity(stringParams, "UTF-8");

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        String url = isStart ? START_PARK_DEVICE_PATH : STOP_PARK_DEVICE_PATH;

        WebRequestManager.post(BASE_URL + url, headers, entity, callback);
    }

    /**
     * String.valueOf always writes a dot decimal, so 41.5 goes out as 41.5 whatever the device
     * locale.
     */
    public void getAddressOfLatLon(double latitude, double longitude, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        RequestParams requestParams = new RequestParams();
        requestParams.add(KEY_LATITUDE, String.valueOf(latitude));
        requestParams.add(KEY_LONGITUDE, String.valueOf(longitude));

        WebRequestManager.get(BASE_URL + ADDRESS + FROM_POS, headers, requestParams, callback);
    }

    /**
     * Always asks for vehicles to be included and for up to 1000 results around the given center;
     * ref goes out as the _ref_ parameter.
     */
    public void search(String searchString, String longtitude, String latitude, int ref, WebRequestManagerCallback callback) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        RequestParams requestParams = new RequestParams();
        requestParams.add("searchKey", searchString);
        requestParams.add("centerLon", longtitude);
        requestParams.add("centerLat", latitude);
        requestParams.add("loadVehicles", "true");
        requestParams.add("resultCount", "1000");
        requestParams.add("_ref_", String.valueOf(ref));

        WebRequestManager.get(BASE_URL + SEARCHER, headers, requestParams, callback);

    }

    /**
     * Posts to REPORT_URL rather than BASE_URL and adds an ln header with the reports language
     * code. The body wraps the paging fields LoopIndex, Skip and Take around the report's own
     * JSON, which is placed under Parameters.
     */
    public void report(Report report, int index, int skip, int take, WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);
        headers.put("ln", mContext.getString(R.string.reportsLanguageCode));

        JsonObject params = new JsonObject();
        params.addProperty("LoopIndex", index);
        params.addProperty("Skip", skip);
        params.addProperty("Take", take);
        params.add("Parameters", report.jsonData());

        String stringParams = new GsonBuilder().serializeNulls().create().toJson(params);


        StringEntity entity = new StringEntity(stringParams, "UTF-8");


        WebRequestManager.post(REPORT_URL + REPORT_PATH_URL, headers, entity, callback);

    }

    /**
     * Sends the stored push registration id as token.
     */
    public void logout(WebRequestManagerCallback callback) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(KEY_AUTHORIZATION, KEY_SESSION_ID + mSessionId);

        RequestParams requestParams = new RequestParams();
        requestParams.add("token", mLocalDBManager.getPushRegistrationId());

        WebRequestManager.get(BASE_URL + LOGOUT, headers, requestParams, callback);
    }

    /**
     * The single exit for every login outcome. It stores the given username and password, sets
     * mSessionId, and reports an error exactly when errorCode is not 0. Failures pass a null
     * session id, so mSessionId becomes null.
     */
    private void loginCallback(String username, String password, String sessionId, LoginCallback callback, int errorCode) {

        mLocalDBManager.setUsername(username);
        mLocalDBManager.setPassword(password);

        mSessionId = sessionId;
        callback.call(errorCode != 0, errorCode);
    }

    private int getScreenWidth() {
        // Width in pixels of mContext's default display.
        Display display = mContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);
        return size.x;
    }

    private void setStartZoomLevelAndLocation(AuthenticationResponse authenticationResponse) {
        // A stored zoom above 20 is converted by calculateZoomLevel against the screen width. A
        // value above 0 up to 20 is cast to int, so 14.7 becomes 14. Zero or below leaves
        // mStartZoomLevel as it was. The start location is replaced in every case.
        if (authenticationResponse.result.userOptions.zoomLevel > 20) {
            mStartZoomLevel = calculateZoomLevel(getScreenWidth(), authenticationResponse.result.userOptions.zoomLevel);
        } else if (authenticationResponse.result.userOptions.zoomLevel > 0) {
            mStartZoomLevel = (int) authenticationResponse.result.userOptions.zoomLevel;
        }

        mStartLocation = new ArvLocation(authenticationResponse.result.userOptions.latitude,
                authenticationResponse.result.userOptions.longitude);
    }

    // Halves the resolution until the screen width no longer exceeds the requested span.
    private int calculateZoomLevel(int screenWidth, double worldZoomLevel) {
        double equator = 39135.74609375;
        int level = 0;

        // Example: width 1000 and worldZoomLevel 10,000,000 give products of about 39.1M, 19.6M
        // and then 9.8M, so the loop stops and returns 2. Any worldZoomLevel at or above the first
        // product returns 0.
        while (screenWidth * equator > worldZoomLevel) {
            equator /= 2;
            level++;
        }

        Log.i("ArvZoomLevel", "zoom level = " + level);
        return level;
    }

    public ArrayList<ArvMapObject> getMapObjects() {
        return mMapObjectList;
    }

    public int getStartZoomLevel() {
        return mStartZoomLevel;
    }

    public ArvLocation getStartLocation() {
        return mStartLocation;
    }

    public void setStartLocation(ArvLocation startLocation) {
        mStartLocation = startLocation;
    }

    public ArvDevice getSelectedDevice() {
        return mSelectedDevice;
    }

    public void setSelectedDevice(ArvDevice selectedDevice) {
        mSelectedDevice = selectedDevice;
    }

    public int getGridColumnSize() {
        return mGridColumnSize;
    }

    public void setGridColumnSize(int columnSize) {
        mGridColumnSize = columnSize;
    }

    public DevicesResponse getDeviceResponse() {
        return mDeviceResponse;
    }

    public void setDeviceResponse(DevicesResponse devicesResponse) {
        mDeviceResponse = devicesResponse;
    }

    public MenuManager getMenuManager() {
        return mMenuManager;
    }

    public void setMenuManager(MenuManager menuManager) {
        // The previous manager's observer is destroyed before the reference is replaced, so only
        // the new manager keeps observing.
        if (mMenuManager != null) {
            mMenuManager.destroyObserver();
        }
        mMenuManager = menuManager;
    }

    public IconManager getIconManager() {
        return mIconManager;
    }

    public void setIconManager(IconManager iconManager) {
        mIconManager = iconManager;
    }

    public void setBuildingInfoView(View buildingInfoView) {
        mBuildingInfoView = buildingInfoView;
    }

    public View getBuildingInfoView() {
        return mBuildingInfoView;
    }

    private String encodeText(String text) {
        return text;
    }

    /**
     * More than 500 world buildings force grouping on, and that value stays in mBuildingGrouping
     * until applyProgramSettings assigns it again; with 500 or fewer, the stored setting is
     * returned.
     */
    public boolean isBuildingGrouping() {

        if(VelbevexWorld.getInstance().getBuildings().size() > 500) {
            mBuildingGrouping = true;
        }

        return mBuildingGrouping;
    }

    public boolean isMapLoaded() {
        // True once setMainMap has supplied a non-null map; destroyRepository makes it false
        // again.
        return mMainMap != null;
    }

    public boolean isBuildingsParsed() {
        return isBuildingsParsed;
    }

    public void setIsBuildingsParsed(boolean isBuildingsParsed) {
        // Set by callers outside this class; nothing here changes it.
        this.isBuildingsParsed = isBuildingsParsed;
    }

    /**
     * All five world-listener callbacks have empty bodies, so world events never change this
     * repository's state.
     */
    @Override
    public void onStateChange(ArvWorldState state) {

    }

    @Override
    public void onDeviceChanged(ArvDevice device) {

    }

    @Override
    public void onAlarmReceived(ArvAlarm alarm) {

    }

    @Override
    public void onDoubleLogin(String message) {

    }

    @Override
    public void onConnectionClosed() {

    }

    /**
     * Null before setMainMap and after destroyRepository; the building show and hide methods call
     * through this same reference.
     */
    public VelbevexMap getMainMap() {
        return mMainMap;
    }
}
