/*
 * Starts the first data load for the main screen. Three independent REST requests fetch devices,
 * buildings and groups in parallel, and each result is parsed into the shared world model.
 * Buildings and groups wait for the map to load by re-posting a Runnable on a Handler every
 * WAIT_INTERVAL ms, and groups also wait for devices through the shared mIsDevicesFetched state.
 * The finished callback receives false only once devices are parsed, the map is loaded and groups
 * are initialised. Every failed request reports true instead, so the callback can be called more
 * than once.
 */
package com.velbevex.mobile.utils;

import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.velbevex.arventosdk.utils.LabelDrawer;
import com.velbevex.mobile.VelbevexApp;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.models.callbacks.Callback;
import com.velbevex.mobile.models.serverresponses.buildings.BuildingResponse;
import com.velbevex.mobile.models.serverresponses.devices.DevicesResponse;
import com.velbevex.mobile.models.serverresponses.groups.GroupResponse;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.rest.ApiInterface;
import com.velbevex.parsers.BuildingParser;
import com.velbevex.parsers.DeviceParser;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.VelbevexWorldSettings;
import com.velbevex.world.IBuildingParseCallback;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DataLoaderManager {
    /**
     * Used to show error toasts and to stop polling once the activity is finishing.
     */
    private MainActivity mMainActivity;
    private ApiInterface mApiService;
    private Callback mAllFinishedCallback;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this manager; the polling Runnables are retried there.
     */
    private Handler mMapLoadHandler = new Handler();
    /**
     * Device load state read by the groups poll: 0 while pending, 1 once the devices are parsed,
     * and 2 once the request or its response has failed.
     */
    private int mIsDevicesFetched = 0;
    /**
     * Poll period in milliseconds; for example, a map that loads 120 ms after the first check is
     * seen by the check at 150 ms.
     */
    private final static int WAIT_INTERVAL = 50;
    private Repository mRepository;

    public DataLoaderManager(MainActivity mainActivity) {
        mRepository = Repository.instance();
        mMainActivity = mainActivity;
        mApiService = mRepository.getApiService();
    }

    /**
     * The callback is stored before any request starts because every response path calls it; a
     * second call replaces it for any requests still pending from the first. The three brace
     * blocks only scope each request's own startTime.
     */
    public void loadAllData(Callback allFinishedCallback) {
        this.mAllFinishedCallback = allFinishedCallback;
        {
            final long startTime = System.currentTimeMillis();
            mApiService.getDevices(mRepository.getSessionHeader()).enqueue(new retrofit2.Callback<DevicesResponse>() {
                @Override
                public void onResponse(Call<DevicesResponse> call, final Response<DevicesResponse> response) {
                    // A 200 status with a body is required before the body's own error field is
                    // checked; any other status or an empty body goes to the else branch.
                    if (response.code() == 200 && response.body() != null) {
                        final DevicesResponse devicesResponse = response.body();
                        if (devicesResponse.getError() == null) {
                            // Fetch time is logged before parsing, and parseTime is taken
                            // afterwards, so request time and parse time are reported separately.
                            AnalyticsLogger.getInstance().logSpeed(AnalyticsLogger.CATEGORY_REST_CALL, "Fetch devices (SV1 Retrofit)", AnalyticsLogger.getLabelTextFromCount(devicesResponse.data.size()), startTime);

                            final VelbevexWorldSettings velbevexWorldSettings = VelbevexWorld.getInstance().mSettings;
                            final long parseTime = System.currentTimeMillis();
                            VelbevexWorld.getInstance().setDeviceStateSourceSocket(devicesResponse.isDeviceStateSourceSocket);
                            new DeviceParser(devicesResponse.data, velbevexWorldSettings, false, parsedDevices -> {
                                VelbevexWorld.getInstance().setParsedDevices(parsedDevices);
                                // More than 500 devices turns clustering on for the vehicle layer;
                                // exactly 500 stays unclustered.
                                boolean isClustered = parsedDevices.size() > 500 ? true : false;
                                LabelDrawer.instance().setLayerRgb(Constants.VEHICLES_LAYER, isClustered);

                                // The map may not exist yet, in which case only the label drawer
                                // is updated here; when it does exist, the vehicle grouping
                                // setting can force clustering even for a small count.
                                if (Repository.instance().getMainMap() != null)
                                    Repository.instance().getMainMap().setIsClustered(isClustered || Repository.instance().getProgramSetting().getVehicleGrouping(), Constants.VEHICLES_LAYER);

                                // Setting 1 only after the parsed devices are stored is what lets
                                // the groups poll proceed.
                                mIsDevicesFetched = 1;
                                AnalyticsLogger.getInstance().logSpeed(AnalyticsLogger.CATEGORY_PARSE, "Devices Parse (GSON)", AnalyticsLogger.getLabelTextFromCount(parsedDevices.size()), parseTime);
                            });
                        } else {
                            // No toast is shown once the activity is finishing, but the state and
                            // the callback below are still updated.
                            if (!mMainActivity.isFinishing())
                                Toast.makeText(mMainActivity, mMainActivity.getString(Utils.getErrorStringResource(devicesResponse.getError().getCode())), Toast.LENGTH_SHORT).show();

                            // State 2 makes the groups poll stop without starting the world.
                            mIsDevicesFetched = 2;
                            mAllFinishedCallback.call(true);
                            ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Devices has error)"));
                        }
                    } else {
                        mIsDevicesFetched = 2;
                        mAllFinishedCallback.call(true);
                        ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).log("Code:" + response.code());
                        // Reading the error body as a string can throw IOException; the catch then
                        // logs the body object's string form instead.
                        try {
                            ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).log("Repsonse Error1:" + (response.errorBody() != null ? response.errorBody().string() : null));
                        } catch (IOException e) {
                            e.printStackTrace();
                            ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).log("Repsonse Error2:" + response.errorBody().toString());
                        }

                        ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).log("Response Body:" + String.valueOf(response.body()));
                        ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Devices empty or !200)"));
                    }
                }

                @Override
                public void onFailure(Call<DevicesResponse> call, Throwable t) {
                    Log.d("FleetApp", "Devices Error" + t.getMessage());
                    mIsDevicesFetched = 2;
                    mAllFinishedCallback.call(true);
                    ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(t);
                }
            });
        }

        {
            final long startTime = System.currentTimeMillis();
            // Cleared before the request, so other code sees buildings as unparsed until the parse
            // callback sets the flag again.
            mRepository.setIsBuildingsParsed(false);
            Log.d("FleetApp", "BuildingsFetched Started");
            mApiService.getBuildings(mRepository.getSessionHeader()).enqueue(new retrofit2.Callback<BuildingResponse>() {
                @Override
                public void onResponse(Call<BuildingResponse> call, final Response<BuildingResponse> response) {
                    Log.d("FleetApp", "Buildings Fetched Time :" + (System.currentTimeMillis() - startTime));
                    if (response.code() == 200 && response.body() != null) {
                        final BuildingResponse buildingResponse = response.body();
                        if (buildingResponse.getError() == null) {
                            // Poll until the map has loaded, then parse the buildings
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The first check runs at once through run(). Later checks are
                                    // reposted every WAIT_INTERVAL until the map is loaded or the
                                    // activity is finishing.
                                    if (mRepository.isMapLoaded()) {
                                        final VelbevexWorldSettings velbevexWorldSettings = VelbevexWorld.getInstance().mSettings;
                                        // More than 100 buildings clusters the buildings layer;
                                        // unlike the vehicle layer, no program setting affects it.
                                        boolean isClustered = buildingResponse.data.size() > 100 ? true : false;
                                        LabelDrawer.instance().setLayerRgb(Constants.BUILDINGS_LAYER, isClustered);

                                        Repository.instance().getMainMap().setIsClustered(isClustered, Constants.BUILDINGS_LAYER);
                                        final long parseTime = System.currentTimeMillis();
                                        new BuildingParser(buildingResponse.data, velbevexWorldSettings, new IBuildingParseCallback() {
                                            @Override
                                            public void parsed(Map<Long, ArvBuilding> buildings) {
                                                // The flag and the parsed buildings are stored when
                                                // the parser calls back, not when parsing starts.
                                                Repository.instance().setIsBuildingsParsed(true);
                                                Log.d("FleetApp", "Buildings Parse Time :" + (System.currentTimeMillis() - parseTime));
                                                VelbevexWorld.getInstance().setBuildingsParsed(buildings);
                                                AnalyticsLogger.getInstance().logSpeed(AnalyticsLogger.CATEGORY_PARSE, "Buildings Parse (Reflection)",
                                                        AnalyticsLogger.getLabelTextFromCount(buildings.size()), parseTime);

                                            }
                                        });

                                        // Removes any queued copy of this Runnable, so no retry
                                        // runs after parsing has started.
                                        mMapLoadHandler.removeCallbacks(this);
                                    } else if (!mMainActivity.isFinishing()) {
                                        mMapLoadHandler.postDelayed(this, WAIT_INTERVAL);
                                    }
                                }
                            }.run();
                        } else {
                            mAllFinishedCallback.call(true);
                            ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Buildings has error)"));
                        }

                    } else {
                        mAllFinishedCallback.call(true);
                        ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Buildings empty or !200)"));
                    }
                }

                @Override
                public void onFailure(Call<BuildingResponse> call, Throwable t) {
                    Log.d("FleetApp", "Buildings Error" + t.getMessage());
                    mAllFinishedCallback.call(true);
                    ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(t);
                }
            });
        }

        {
            final long startTime = System.currentTimeMillis();

            mApiService.getGroups(mRepository.getSessionHeader()).enqueue(new retrofit2.Callback<GroupResponse>() {
                @Override
                public void onResponse(Call<GroupResponse> call, final Response<GroupResponse> response) {
                    if (response.code() == 200 && response.body() != null) {
                        final GroupResponse groupResponse = response.body();
                        if (groupResponse.getError() == null) {
                            // Timed before the poll, so the duration covers the request and its
                            // response conversion but not the wait for the map or the devices.
                            AnalyticsLogger.getInstance().logSpeed(AnalyticsLogger.CATEGORY_REST_CALL, "Fetch&Parse groups (SV1 Retrofit)", startTime);
                            // Poll until the map has loaded and the devices are fetched (or failed)
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Both the map and the devices must be ready, because starting
                                    // the world depends on parsed devices; groups are initialised
                                    // first, then the world is started, and only then is success
                                    // reported with false.
                                    if (mRepository.isMapLoaded() && mIsDevicesFetched == 1) {
                                        GroupsFilter.instance().initGroups(groupResponse.getData());
                                        VelbevexWorld.getInstance().start();
                                        mAllFinishedCallback.call(false);
                                        mMapLoadHandler.removeCallbacks(this);
                                    } else if (mIsDevicesFetched == 2 || mMainActivity.isFinishing()) {
                                        mMapLoadHandler.removeCallbacks(this);
                                    } else {
                                        // While devices are still pending (state 0) or the map has
                                        // not loaded, polling continues every WAIT_INTERVAL with
                                        // no time limit.
                                        mMapLoadHandler.postDelayed(this, WAIT_INTERVAL);
                                    }
                                }
                            }.run();
                        } else {
                            mAllFinishedCallback.call(true);
                            ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Groups has error)"));
                        }

                    } else {
                        mAllFinishedCallback.call(true);
                        ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(new Throwable("Data not loaded.(Groups empty or !200)"));
                    }
                }

                @Override
                public void onFailure(Call<GroupResponse> call, Throwable t) {
                    Log.d("FleetApp", "Groups Error" + t.getMessage());
                    mAllFinishedCallback.call(true);
                    ArvCrashLogger.getCrashLogger(VelbevexApp.getContext()).logException(t);
                }
            });
        }
    }
}
