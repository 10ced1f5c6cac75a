package com.velbevex.mobile.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener;
import com.velbevex.arventosdk.mapapidapter.map.google.GoogleMapFragment;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiMapFragment;
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.utils.LabelDrawer;
import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.AddBuildingFragment;
import com.velbevex.mobile.activities.frontfragments.GroupsFragment;
import com.velbevex.mobile.activities.frontfragments.MapSelectionFragment;
import com.velbevex.mobile.activities.frontfragments.VehicleListFragment;
import com.velbevex.mobile.activities.frontfragments.vehicle.VehicleLoadFragment;
import com.velbevex.mobile.activities.menu.IMenuManagerListener;
import com.velbevex.mobile.activities.menu.MenuManager;
import com.velbevex.mobile.adapters.SearchExpandableListViewAdapter;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.SearchHeaderItem;
import com.velbevex.mobile.models.StartUpScreen;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.models.serverresponses.search.Address;
import com.velbevex.mobile.models.serverresponses.search.Group;
import com.velbevex.mobile.models.serverresponses.search.Region;
import com.velbevex.mobile.models.serverresponses.search.SearchResponse;
import com.velbevex.mobile.models.serverresponses.search.SearchResult;
import com.velbevex.mobile.models.serverresponses.search.Vehicle;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.models.vehiclefullempty.VehicleFullnessState;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.IGroupsFilterListener;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.ActivityBase;
import com.velbevex.mobile.usercontrols.IconManager;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.DataLoaderManager;
import com.velbevex.mobile.utils.RateThisApp;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.mobile.utils.VehicleFullness;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.IVelbevexWorldListener;
import com.google.gson.GsonBuilder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends ActivityBase
                            implements OnMapReadyListener, IGroupsFilterListener, IVelbevexWorldListener, IMenuManagerListener {
    /**
     * Wrapper created in onMapReady and null until then, which is why the load callback's
     * fitToScreen and centering calls are wrapped in try blocks. It owns map selection, the info
     * windows and the layers used below.
     */
    private VelbevexMap mMap;

    /**
     * Platform (android.app) fragment holding the GoogleMapFragment or HuaweiMapFragment;
     * findControls leaves it null when neither service is available, and then no map is ever
     * requested.
     */
    private Fragment mMapFragment;

    /**
     * Info window for plain map positions, handed to mMap in onMapReady; it holds the add-building
     * and set-startup buttons.
     */
    private View mMapInfoView;
    /**
     * Device info window, found by R.id.info_window_relative, the same id isDevice compares
     * against; it is also handed to GroupsFilter.
     */
    private View mSelectedMapObjectView;

    /**
     * Tag of the GroupsFragment in the support fragment container; back handling finds the
     * fragment by it.
     */
    public static String GROUPS_FRAGMENT_TAG = "groupsFragment";
    /**
     * Tags the MapSelectionFragment in the support container, not the map fragment itself;
     * isMapFragmentVisible and closeMapFragment look it up by this tag.
     */
    private String MAP_FRAGMENT_TAG = "mapFragment";

    private ImageButton mBtnFitToScreen, mBtnSearch, mBtnCurrentLocation, mBtnMapSelection, mBtnGroups;
    private ImageButton mBtnAutoCompleteTextClose, mMapInfoWindow_btnAddBuilding, mMapInfoWindow_btnSetStartUp;
    /**
     * mStopParkVehicleLayout is the bar of vehicle commands: it sits at translationY -300 while
     * hidden and slides to 0 when a device is selected.
     */
    private RelativeLayout mAutoCompleteTextViewLayout, mStopVehicleButton, mStopParkVehicleLayout;
    private ImageButton mStopVehicleButtonImageView, mValeVehicleButton, mLoadButtonIcon;
    private View mStopVehicleButtonProgressBar;
    private RelativeLayout mLoadButton;
    private View mLoadProgress;
    /**
     * Fetches the selected vehicle's load state; its listener decides the load button's icon,
     * click handler and tag.
     */
    private VehicleFullness vehicleFullness;
    private LinearLayout mInfoWindow_btnDeviceInfo,mInfoWindow_btnDeviceHistory,mInfoWindow_btnFocusDevice, mInfoWindow_btnDeviceCamera;
    private LinearLayout mConnectTruck_layout;
    private View mBuildingInfoView, mBuildingInfoWindow_btnEditBuilding, mBuildingInfoWindow_btnDeleteBuilding, mBuildingInfoWindow_btnGotoBuilding;
    private FrameLayout mFragmentContainer;
    private TextView mVehicleCountLabel;

    /**
     * Marker for the user's position in the temporary layer; a new one is created on each
     * successful show and removed on hide.
     */
    private ArvMapObject mCurrentLocationIcon;
    /**
     * Pin dropped on an address search result; the old one is removed before a new one is added,
     * so at most one is placed at a time.
     */
    private ArvMapObject mSearchGreenPin;

    /**
     * Whether the location marker is shown; only velbevexMapShowCurrenLocationPressed changes it,
     * while showMyLocationClicked reads it to choose show or hide.
     */
    private boolean mCurrentLocationIsShown;

    /**
     * True while the search panel is open; onBackPressed and closeAutoCompleteTextView use it to
     * decide whether back or a tap closes the search first.
     */
    private boolean mIsAutoCompleteTextViewOpened = false;

    private SearchExpandableListViewAdapter mExpandableListViewAdapter;
    private ExpandableListView mExpandableListView;
    /**
     * Fixed four section headers; fillHeaderData fills them and their order gives the indices
     * fillSearchedData writes to.
     */
    private ArrayList<SearchHeaderItem> mSearchHeaderList = new ArrayList<>();
    /**
     * Result lists keyed by those header objects; both collections are given to the adapter in
     * findControls and refilled by fillSearchedData after each successful search.
     */
    private HashMap<SearchHeaderItem, ArrayList<?>> mSearchDataList = new HashMap<>();
    private EditText mAutoCompleteTextViewSearch;
    /**
     * mSearchKey holds the latest text of two or more characters, which doSearch sends.
     */
    private String mSearchKey, mNotificationNode;
    /**
     * Debounce timer: each qualifying text change cancels the previous one and schedules a new
     * search.
     */
    private Timer mSearchTimer;
    /**
     * Counter sent with every search request, incremented before each call and reset to 0 when the
     * search panel closes.
     */
    private int mSearchReference;

    private IconManager mIconManager;
    private MenuManager mMenuManager;

    /**
     * Bottom map padding for the street-view panel, cached after the first measurement; 0 means
     * not measured yet.
     */
    private int mMapPaddingForStreetView;
    private View mStreetViewFrame;
    /**
     * Map object whose position the panorama shows; onDeviceChanged reloads the panorama when that
     * object's device changes, and the close listener sets it back to null.
     */
    private ArvMapObject mStreetViewDeviceMapObject;
    private WebView mStreetViewPanorama;
    private ImageView mStreetViewCloseButton;
    private TextView mStreetViewNoImage;
    private View mStreetViewWaitView;

    /**
     * Definitions intro overlay, kept so onPause can dismiss it.
     */
    private MaterialIntroView mMaterialIntroView;

    /**
     * Connectivity filter built once in onCreate; the receiver is registered with it in onResume
     * and unregistered in onPause.
     */
    private IntentFilter mNetworkStateChangedFilter;

    private TextView mStatusText;
    private RelativeLayout mStatusView;

    /**
     * Wall-clock time at onCreate; onMapReady logs the time taken until the map became ready.
     */
    private long mActivityStartMilliseconds;

    /**
     * True between onStart and onStop; the delayed socket checks log only while it holds.
     */
    private boolean mIsActivityActive = false;

    /**
     * Set by changeStatusView: false at the start of every run, then true only when the network is
     * online and the world state is none of STARTING, RESUMING, PAUSED and STOPPED.
     */
    private boolean mIsSocketConnected = false;

    /**
     * Requests storage read and write after a successful load; the report is ignored, so the
     * screen carries on whether or not they are granted.
     */
    private MultiplePermissionsListener mReadWriteStoragePermissionListener =
            new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    // When a rationale would be shown, the request is simply continued without
                    // explanation; the null check guards the token.
                    if (permissionToken != null) {
                        permissionToken.continuePermissionRequest();
                    }
                }
            };

    /**
     * Closes the street-view panel and undoes what the street-view button set up: it unfocuses the
     * selected object if focused, forgets the panorama's object and removes the bottom map
     * padding.
     */
    private View.OnClickListener mOnStreetViewCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mStreetViewFrame.setVisibility(View.GONE);
            ArvMapObject selectedMapObject = mMap.getSelectedMapObject();
            if (selectedMapObject != null && selectedMapObject.isFocused()) {
                selectedMapObject.setFocused(false);
                mMap.hideMapObjectInfoWindow();
            }
            mStreetViewDeviceMapObject = null;
            mMap.getMap().setPadding(0, 0, 0, 0);
        }
    };

    /**
     * The local broadcast "onGroupChanged" means the group selection changed elsewhere, so only
     * the "shown / all" count needs refreshing. Registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mGroupChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateVehicleCountLabel();
        }
    };

    /**
     * Starts a search only at two or more characters; one character does nothing and leaves
     * earlier results on screen, and an empty box hides the list. Typing "a" then "ab" schedules
     * one search, for "ab".
     */
    private TextWatcher onTextChanged = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 1) {
                mSearchKey = s.toString();
                trySearch();
            } else if (s.length() == 0) {
                mExpandableListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Handles a tap on a search result by its runtime type: vehicles are selected or centered,
     * addresses get a pin, regions center on their building and groups open in GroupsFilter. Every
     * path ends by clicking the close button, and false is returned in all cases.
     */
    private ExpandableListView.OnChildClickListener mSearchExpandableListChildClicked = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            Object obj = parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

            if (obj instanceof Vehicle) {
                AnalyticsLogger.getInstance().logEvent("Main Screen", "Search result clicked", "Vehicle");
                Vehicle vehicle = (Vehicle) obj;
                ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode(vehicle.getNode());
                // A vehicle unknown to the world or without a map object cannot be shown, so the
                // search just closes.
                if (device == null || device.getMapObject() == null) {
                    mBtnAutoCompleteTextClose.performClick();
                    return false;
                }

                // Latitude and longitude both 0 are treated as no known position: instead of
                // centering, the device is selected and its info fragment opened. A device that is
                // not visible on the map takes the same path in the last branch.
                if (device.getLatitude() == 0 && device.getLongitude() == 0) {
                    ArvMapObject mapObject = (ArvMapObject)device.getMapObject();
                    Repository.instance().setSelectedDevice(device);
                    Repository.instance().getMainMap().selectMapObject(mapObject);
                    mapObject.setSelected(true);
                    onVehicleInfoButtonClicked();
                } else if (((ArvMapObject)device.getMapObject()).isObjectVisibleOnMap()) {
                    // Visible devices are centered at zoom 17 with animation, then passed to
                    // velbevexMapOnMapObjectSelected directly, so the command bar, load status and
                    // icon update as on a map selection, and their info window is shown.
                    mMap.setMapCenter(new ArvLocation(device.getLatitude(), device.getLongitude()), 17, true);
                    if (device.getMapObject() != null)
                    {
                        velbevexMapOnMapObjectSelected((ArvMapObject)device.getMapObject());
                        mMap.showMapObjectInfoWindow((ArvMapObject)device.getMapObject());
                    }
                } else {
                    ArvMapObject mapObject = (ArvMapObject)device.getMapObject();
                    Repository.instance().setSelectedDevice(device);
                    Repository.instance().getMainMap().selectMapObject(mapObject);
                    mapObject.setSelected(true);
                    onVehicleInfoButtonClicked();
                }

            } else if (obj instanceof Address) {
                AnalyticsLogger.getInstance().logEvent("Main Screen", "Search result clicked", "Address");
                Address address = (Address) obj;
                mMap.setMapCenter(new ArvLocation(address.getLatitude(), address.getLongitude()), 17, true);
                // Removes the earlier pin so at most one search pin exists in the temporary layer.
                if (mSearchGreenPin != null) {
                    mMap.removeMapObject(mSearchGreenPin, Constants.TEMP_ITEMS_LAYER);
                    mSearchGreenPin = null;
                }
                mSearchGreenPin = new ArvMapObject();
                mSearchGreenPin.setAnchor(0.5f, 1.0f);
                mSearchGreenPin.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_search_green_pin));
                mSearchGreenPin.setCoordinate(address.getLatitude(), address.getLongitude());
                mMap.addMapObject(mSearchGreenPin, Constants.TEMP_ITEMS_LAYER);
            } else if (obj instanceof Region) {
                AnalyticsLogger.getInstance().logEvent("Main Screen", "Search result clicked", "Region");
                Region region = (Region) obj;
                // Regions map to buildings by id; when none matches the map does not move, but
                // buildings are still switched on.
                ArvBuilding building = VelbevexWorld.getInstance().getBuildingById(region.getId().intValue());
                if (building != null) {
                    mMap.setMapCenter(new ArvLocation(building.getLatitude(), building.getLongitude()), 17, true);
                }
                Repository.instance().showBuildings();
            } else if (obj instanceof Group) {
                AnalyticsLogger.getInstance().logEvent("Main Screen", "Search result clicked", "Group");
                Group group = (Group) obj;
                // Opens the group in the filter; the count label is refreshed here as well.
                GroupsFilter.instance().openGroupById(group.getId().intValue());
                updateVehicleCountLabel();
            }
            // Also reached for result types none of the branches handle, so every tap closes the
            // search panel.
            mBtnAutoCompleteTextClose.performClick();
            return false;
        }
    };

    /**
     * Supplies this screen's layout id to ActivityBase.
     */
    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved state is dropped and null is passed to the base onCreate, so no state from an
        // earlier instance reaches the base class.
        super.onCreate(null);

        // Keeps the display on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mActivityStartMilliseconds = System.currentTimeMillis();

        // Repository is a shared singleton; it is given this activity before any data is loaded.
        Repository.instance().setActivity(this);

        ResourceHelper.setContext(getApplicationContext());
        Repository.instance().setLocalDBManager(getApplicationContext());

        // Orientation comes from the portrait_only boolean resource: portrait when true, any
        // sensor orientation otherwise.
        setRequestedOrientation(getResources().getBoolean(R.bool.portrait_only)
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

        // If group has been changed from group fragment
        LocalBroadcastManager.getInstance(this).registerReceiver(mGroupChanged, new IntentFilter("onGroupChanged"));

        // Only builds the filter for connectivity changes; registration waits for onResume.
        mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        // Hide keyboard
        hideKeyboard();

        // findControls must run before loadAllData, because the load callback writes to views it
        // finds, such as the count label and the connectruck layout.
        findControls();

        LabelDrawer.init(getApplicationContext());

        // Without program settings nothing can be loaded, so the else branch stops the world and
        // returns to login.
        if (Repository.instance().getProgramSetting() != null) {
            Repository.instance().applyProgramSettings(Repository.instance().getProgramSetting());
            // Loads all data
            showProgress(getString(R.string.commonLoading));
            loadAllData();
        } else {
            // There is a problem with loading program settings.
            hideProgress();
            returnLoginByDestroyError();
        }

        AnalyticsLogger.getInstance().logScreen("Main Screen");

        // Four probes at 10, 20, 30 and 40 seconds log a non-fatal exception for each interval at
        // which the socket is still reported down. Example: if changeStatusView marks the socket
        // up at 15 s and it stays up, only the 10-second probe logs.
        Runnable checkSocket10 = new Runnable() {
            @Override
            public void run() {
                logVelbevexWorldSocketConnection(10);
            }
        };

        Runnable checkSocket20 = new Runnable() {
            @Override
            public void run() {
                logVelbevexWorldSocketConnection(20);
            }
        };

        Runnable checkSocket30 = new Runnable() {
            @Override
            public void run() {
                logVelbevexWorldSocketConnection(30);
            }
        };

        Runnable checkSocket40 = new Runnable() {
            @Override
            public void run() {
                logVelbevexWorldSocketConnection(40);
            }
        };

        // Handler created on the main thread, so the probes run there alongside the activity's
        // other UI work.
        Handler handler = new Handler();
        handler.postDelayed(checkSocket10, 10_000);
        handler.postDelayed(checkSocket20, 20_000);
        handler.postDelayed(checkSocket30, 30_000);
        handler.postDelayed(checkSocket40, 40_000);
    }

    /**
     * Logs only while the activity is not finishing, is started and has no connected socket;
     * seconds fills the message, so 20 gives "Socket not connected in 20 second".
     */
    private void logVelbevexWorldSocketConnection(int seconds) {
        if (!isFinishing() && mIsActivityActive && !mIsSocketConnected) {
            AnalyticsLogger.getInstance().logException(String.format(
                            Locale.ENGLISH,
                            "Socket not connected in %d second",
                            seconds),
                    false);
        }
    }

    /**
     * Each resume hands Repository and GroupsFilter this context and icon manager again, shows the
     * default menu items, resumes the world and listens for connectivity. Any exception is logged
     * and leads back to login through Utils.returnLoginByError.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try
        {
            Repository.instance().setLocalDBManager(getApplicationContext());
            ResourceHelper.setContext(getApplicationContext());

            Repository.instance().setIconManager(mIconManager);
            GroupsFilter.instance().setContext(this);
            GroupsFilter.instance().setIconManager(mIconManager);
            mMenuManager.displayDefaultMenuItems();
            VelbevexWorld.getInstance().resume();
            // Paired with the unregister in onPause.
            registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);

        } catch (Exception ex){
            ArvCrashLogger.getCrashLogger(this).logException(ex);
            Utils.returnLoginByError(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The world pauses on every pause and is resumed in onResume.
        VelbevexWorld.getInstance().pause();

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, as when onResume failed before registering it; that case is only logged.
        try {
            unregisterReceiver(mNetworkStateIntentReceiver);
        } catch (IllegalArgumentException ex) {
            ArvCrashLogger.getCrashLogger(this).logException(ex);
        }

        // Dismisses an intro overlay still open when the screen pauses.
        if (mMaterialIntroView != null) {
            mMaterialIntroView.dismiss();
        }
    }

    /**
     * Waits 300 ms before showing the intro and skips it when MenuManager has no definitions menu
     * view. The circular overlay targets that view with the given text and colors, and the usage
     * id "defIntro" identifies this intro to the library.
     */
    private void showDefinitionsIntroView() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View menu = mMenuManager.getDefinitionsMenuView();
                if (menu == null) return;
                mMaterialIntroView = new MaterialIntroView.Builder(MainActivity.this)
                        .enableDotAnimation(false)
                        .enableIcon(false)
                        .setFocusGravity(FocusGravity.CENTER)
                        .setFocusType(Focus.NORMAL)
                        .setMaskColor(getResources().getColor(R.color.definitionsIntroMaskColor))
                        .setTextColor(getResources().getColor(R.color.commonWhite))
                        .enableFadeAnimation(true)
                        .performClick(true)
                        .setInfoText(getString(R.string.definitionsIntroDescription))
                        .setShape(ShapeType.CIRCLE)
                        .setTarget(menu)
                        .setUsageId("defIntro")
                        .show();
            }
        }, 300);
    }

    /**
     * Loads everything through DataLoaderManager; the callback hides the progress and either
     * leaves for LoginActivity with HAS_ERROR set, or finishes setting up the screen: intro,
     * initial framing, count label, rating prompt, connectruck layout, load-time log and storage
     * permission.
     */
    private void loadAllData() {
        DataLoaderManager dataLoaderManager = new DataLoaderManager(MainActivity.this);
        dataLoaderManager.loadAllData(hasError -> {
            hideProgress();

            if (hasError) {
                // Stopping and clearing may throw; the failure is logged with a custom key and the
                // switch to login still happens.
                try {
                    // Devices couldn't be fetched. Stops VelbevexWorld and navigates to LoginActivity
                    VelbevexWorld.getInstance().stop();
                    VelbevexWorld.getInstance().clear();
                } catch (Exception e) {
                    ArvCrashLogger.getCrashLogger(MainActivity.this).setCustomKey("MainActivity-fetchDevices", "Could not stop&clear VelbevexWorld");
                    ArvCrashLogger.getCrashLogger(MainActivity.this).logException(e);
                }
                // The generic error toast is shown before LoginActivity starts, and finish removes
                // this screen from the stack.
                Toast.makeText(getApplicationContext(), getString(R.string.commonError9901), Toast.LENGTH_SHORT).show();
                Intent mainActivityIntent = new Intent(getApplicationContext(), LoginActivity.class);
                mainActivityIntent.putExtra(HAS_ERROR, true);
                startActivity(mainActivityIntent);
                finish();
            } else {
                showDefinitionsIntroView();
                // Fits all objects to screen when no start location is set
                if (Repository.instance().getStartLocation() != null
                        && Repository.instance().getStartLocation().getLatitude() == 0
                        && Repository.instance().getStartLocation().getLongitude() == 0) {
                    // A start location of exactly 0,0 counts as unset, so all objects are framed;
                    // a null start location skips this. The try catches the case where the map is
                    // not ready yet.
                    try {
                        mMap.fitToScreen(0);
                    } catch (Exception e) {
                        ArvCrashLogger.getCrashLogger(MainActivity.this).log("Map couldn't fit to screen because Google Map not loaded.");
                    }
                }

                // When a notification node is set, the map centers on that object at zoom 15.
                if (mNotificationNode != null) {
                    try {
                        mMap.setMapCenter(mMap.getMapObjectById(mNotificationNode), 15, true);
                    } catch (Exception e) {
                        ArvCrashLogger.getCrashLogger(MainActivity.this).log("Map couldn't center because Google Map not loaded.");
                    }
                }

                updateVehicleCountLabel();

                // Check if Rate this app needed and show if needed.
                RateThisAppCheck();

                // Check if there is a connectruck and show its layout if needed.
                checkAndSetConnectruckImage();

                AnalyticsLogger.getInstance().logSpeed("All", "First load (V1 Retrofit)", Repository.instance().startTimeForAll);
                // Storage permission is asked only after a successful load.
                Dexter.withActivity(MainActivity.this)
                        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(mReadWriteStoragePermissionListener)
                        .check();
            }
        });
    }

    /**
     * Picks the map provider first, Google services before Huawei services, and requests the map
     * asynchronously; then finds every view, applies user rights to button visibility, wires
     * listeners and managers and prepares the street-view WebView. The view lookups must come
     * before setOnClickListeners and every handler that uses these fields.
     */
    private void findControls() {

        // When neither service is available no map fragment is created and onMapReady never runs,
        // so mMap stays null.
        if(ServiceUtils.isGMSAvailable(this)) {
            mMapFragment = GoogleMapFragment.newInstance();
            openMapFragment(mMapFragment, "");
            GoogleMapFragment googleMapFragment = (GoogleMapFragment) mMapFragment;
            googleMapFragment.getMapAsync(this);
        } else if(ServiceUtils.isHMSAvailable(this)){
            mMapFragment = HuaweiMapFragment.newInstance();
            openMapFragment(mMapFragment, "");
            HuaweiMapFragment huaweiMapFragment = (HuaweiMapFragment) mMapFragment;
            huaweiMapFragment.getMapAsync(this);
        }

        // Subscribes to world events; removed again in onDestroy.
        VelbevexWorld.getInstance().addListener(this);

        mConnectTruck_layout = findViewById(R.id.connectruck_layout_main);
        mBtnFitToScreen = findViewById(R.id.mapBtnFitToScreen);
        mBtnSearch = findViewById(R.id.mapBtnSearch);
        mBtnCurrentLocation = findViewById(R.id.mapBtnCurrentLocation);
        mBtnMapSelection =  findViewById(R.id.mapBtnMapSelection);
        mBtnGroups = findViewById(R.id.groupsBtn);
        mVehicleCountLabel = findViewById(R.id.map_device_count_text);
        mBtnAutoCompleteTextClose = findViewById(R.id.btnAutoCompleteTextCancel);
        mAutoCompleteTextViewSearch = findViewById(R.id.autoCompleteTextView);
        mAutoCompleteTextViewSearch.addTextChangedListener(onTextChanged);
        mAutoCompleteTextViewLayout = findViewById(R.id.autocompletetextview);
        mExpandableListView = findViewById(R.id.search_result_listview);
        // The adapter receives the header list and data map that fillHeaderData and
        // fillSearchedData later fill.
        mExpandableListViewAdapter = new SearchExpandableListViewAdapter(this, mSearchHeaderList, mSearchDataList);
        mExpandableListView.setAdapter(mExpandableListViewAdapter);

        mStopParkVehicleLayout = findViewById(R.id.map_stop_vehicle_vale_relative);
        mStopVehicleButton = findViewById(R.id.map_btn_stop_vehicle);
        mStopVehicleButtonImageView = findViewById(R.id.map_btn_stop_vehicle_image_button);
        mStopVehicleButtonProgressBar = findViewById(R.id.map_btn_stop_vehicle_progress);

        mLoadButton = findViewById(R.id.map_btn_load);
        mLoadProgress = findViewById(R.id.map_btn_load_progress);
        mLoadButtonIcon = findViewById(R.id.map_btn_load_icon);

        // Rights decide visibility: loadVehicle for the load button and BlockFuel for the stop
        // button.
        if (Repository.instance().isUserHasRight(UserRights.loadVehicle)) {
            mLoadButton.setVisibility(View.VISIBLE);
        } else {
            mLoadButton.setVisibility(View.GONE);
        }

        vehicleFullness = new VehicleFullness(getBaseContext());

        if(Repository.instance().isUserHasRight(UserRights.BlockFuel)) {
            mStopVehicleButton.setVisibility(View.VISIBLE);
        } else {
            mStopVehicleButton.setVisibility(View.GONE);
        }
        mValeVehicleButton = findViewById(R.id.map_btn_vale_vehicle);

        // The command bar starts hidden 300 px above its place and slides down when a device is
        // selected.
        mStopParkVehicleLayout.animate().translationY(-300);

        mStopVehicleButton.setOnClickListener(mBtnStopVehicleClicked);
        mValeVehicleButton.setOnClickListener(mBtnValeClicked);

        mStatusView = findViewById(R.id.status_layout_relative);
        mStatusText = findViewById(R.id.status_text);

        mFragmentContainer = findViewById(R.id.fragment_frame);

        mMapInfoView = findViewById(R.id.map_info_window_relative);
        // The add-building container shows only with the DefineMapObject right; the image inside
        // it gets the click listener further down.
        RelativeLayout mapInfoWindow_btnAddBuilding = mMapInfoView.findViewById(R.id.map_infowindow_btn_addbuilding_relative);
        mapInfoWindow_btnAddBuilding.setVisibility(Repository.instance().isUserHasRight(UserRights.DefineMapObject)
                ? View.VISIBLE
                : View.GONE);

        mSelectedMapObjectView = findViewById(R.id.info_window_relative);
        mBuildingInfoView = findViewById(R.id.building_info_window_relative);
        mInfoWindow_btnDeviceInfo = mSelectedMapObjectView.findViewById(R.id.infowindow_btn_info_relative);
        mInfoWindow_btnDeviceHistory = mSelectedMapObjectView.findViewById(R.id.infowindow_btn_device_history_relative);
        // History needs RouteHistory; edit and delete below need DefineMapObject.
        if (!Repository.instance().isUserHasRight(UserRights.RouteHistory)) {
            mInfoWindow_btnDeviceHistory.setVisibility(View.GONE);
        }
        mInfoWindow_btnFocusDevice = mSelectedMapObjectView.findViewById(R.id.infowindow_btn_focus_to_device_relative);
        mInfoWindow_btnDeviceCamera = mSelectedMapObjectView.findViewById(R.id.infowindow_btn_camera_relative);
        mMapInfoWindow_btnAddBuilding = mMapInfoView.findViewById(R.id.map_infowindow_btn_addbuilding_image);
        mMapInfoWindow_btnSetStartUp = mMapInfoView.findViewById(R.id.map_infowindow_btn_set_startup_image);
        mBuildingInfoWindow_btnEditBuilding = mBuildingInfoView.findViewById(R.id.building_infowindow_btn_editbuilding_button);
        mBuildingInfoWindow_btnDeleteBuilding = mBuildingInfoView.findViewById(R.id.building_infowindow_btn_deletebuilding_button);
        if (!Repository.instance().isUserHasRight(UserRights.DefineMapObject)) {
            mBuildingInfoView.findViewById(R.id.building_infowindow_btn_editbuilding_button).setVisibility(View.GONE);
            mBuildingInfoView.findViewById(R.id.building_infowindow_btn_deletebuilding_button).setVisibility(View.GONE);
        }
        mBuildingInfoWindow_btnGotoBuilding = mBuildingInfoView.findViewById(R.id.building_infowindow_btn_gotobuilding_button);

        // StreetView stuff .........................
        mStreetViewFrame = findViewById(R.id.street_view_frame);
        // The "no image" label starts hidden.
        mStreetViewNoImage = findViewById(R.id.street_view_no_image);
        mStreetViewNoImage.setVisibility(View.GONE);
        mStreetViewCloseButton = findViewById(R.id.street_view_close_button);
        mStreetViewCloseButton.setOnClickListener(mOnStreetViewCloseListener);

        // MenuManager reports logout and help back to this activity, and Repository keeps it so
        // code such as onVehicleNormalListener and onBackPressed reaches it there.
        mMenuManager = new MenuManager(this);
        mMenuManager.setMenuManagerLister(this);

        Repository.instance().setMenuManager(mMenuManager);
        Repository.instance().setBuildingInfoView(mBuildingInfoView);

        // GroupsFilter reports shown-device changes here; it also gets this context and the device
        // info view.
        GroupsFilter.instance().addListener(this);
        GroupsFilter.instance().setContext(this);
        GroupsFilter.instance().setSelectedMapObjectView(mSelectedMapObjectView);

        // Creates the one IconManager shared by this activity, Repository and GroupsFilter.
        setIconManager();

        setOnClickListeners();

        // The header order set here fixes the indices fillSearchedData writes to.
        fillHeaderData();

        // INVISIBLE keeps the frame laid out, so the first street-view open can measure its
        // height; the close listener later uses GONE and the cached height is reused.
        mStreetViewFrame.setVisibility(View.INVISIBLE);
        mStreetViewWaitView = findViewById(R.id.street_view_wait_view);
        // The wait view covers the panel until a loaded page has settled.
        mStreetViewWaitView.setVisibility(View.VISIBLE);
        mStreetViewPanorama = findViewById(R.id.street_view_fragment);
        // Fits the page to the WebView width and allows its scripts to run.
        mStreetViewPanorama.getSettings().setLoadWithOverviewMode(true);
        mStreetViewPanorama.getSettings().setUseWideViewPort(true);
        mStreetViewPanorama.getSettings().setJavaScriptEnabled(true);
        // Keeps navigation inside this WebView: on Lollipop and later the requested address is
        // loaded here and true returned; otherwise false lets the WebView handle it.
        mStreetViewPanorama.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mStreetViewPanorama.loadUrl(request.getUrl().toString());
                    return true;
                } else {
                    return false;
                }
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the wait view again.
                mStreetViewWaitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                // Hides the wait view 1000 ms after the page reports finished.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run(){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStreetViewWaitView.setVisibility(View.GONE);
                            }
                        });
                    }
                }, 1_000);
            }
        });
    }

    /**
     * One IconManager instance, shared with Repository and GroupsFilter; onResume sets the same
     * instance on both again.
     */
    private void setIconManager()
    {
        mIconManager = new IconManager(getApplicationContext());
        Repository.instance().setIconManager(mIconManager);
        GroupsFilter.instance().setIconManager(mIconManager);
    }

    /**
     * Debounces typing by 500 ms: the pending Timer is cancelled and a new one scheduled per
     * change. Example: changes at 0, 100 and 200 ms give a single search at about 700 ms. Timer
     * tasks run on a background thread, hence runOnUiThread.
     */
    private void trySearch() {
        if (mSearchTimer != null) {
            mSearchTimer.cancel();
        }
        mSearchTimer = new Timer();
        mSearchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> doSearch());
            }
        }, 500L);
    }

    /**
     * Sends the key with the map center, longitude before latitude, both as strings, plus the
     * incremented reference. On success the result goes to the adapter and the section map; a
     * server error shows its mapped message and a failed request the generic error. The progress
     * is hidden in all three cases.
     */
    private void doSearch() {
        showProgress(getString(R.string.commonLoading));

        Repository.instance().search(mSearchKey, String.valueOf(mMap.getMapCenter().getLongitude()), String.valueOf(mMap.getMapCenter().getLatitude()), ++mSearchReference, new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String result) {
                if (!hasError) {
                    SearchResponse response = new GsonBuilder().serializeNulls().create().fromJson(result, SearchResponse.class);
                    if (response.getError() == null) {
                        mExpandableListViewAdapter.setSearchResult(response.getResult());
                        fillSearchedData(response.getResult());
                    } else {
                        Toast.makeText(MainActivity.this, getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, getString(R.string.commonError9901), Toast.LENGTH_SHORT).show();
                }
                hideProgress();
            }
        });
    }

    /**
     * Index 0 holds vehicles, 1 map addresses, 2 groups and 3 buildings; the clear means a
     * repeated call still leaves exactly four headers.
     */
    private void fillHeaderData() {
        mSearchHeaderList.clear();
        mSearchHeaderList.add(new SearchHeaderItem(R.drawable.ic_search_devices, R.string.searchSectionDevices));
        mSearchHeaderList.add(new SearchHeaderItem(R.drawable.ic_search_map, R.string.searchSectionMap));
        mSearchHeaderList.add(new SearchHeaderItem(R.drawable.ic_search_groups, R.string.searchSectionGroups));
        mSearchHeaderList.add(new SearchHeaderItem(R.drawable.ic_search_buildings, R.string.searchSectionBuildings));
    }

    /**
     * Replaces each section's list, reloads the adapter, shows the list and expands every section.
     * With all four keys present, the map size of 4 makes the loop expand groups 0 to 3.
     */
    private void fillSearchedData(SearchResult result) {
        mSearchDataList.put(mSearchHeaderList.get(0), result.getVehicles().getVehicleList());
        mSearchDataList.put(mSearchHeaderList.get(1), result.getAddresses());
        mSearchDataList.put(mSearchHeaderList.get(2), result.getGroups().getGroupList());
        mSearchDataList.put(mSearchHeaderList.get(3), result.getRegions().getRegionList());

        mExpandableListViewAdapter.reloadData();
        mExpandableListView.setVisibility(View.VISIBLE);

        for (int i = 0; i < mSearchDataList.size(); i++) {
            if (!mExpandableListView.isGroupExpanded(i))
                mExpandableListView.expandGroup(i, true);
        }
    }

    /**
     * Fades the five map buttons out and disables them at once, so they cannot be tapped during
     * the fade; showMapButtons reverses both steps.
     */
    private void hideMapButtons() {
        mBtnFitToScreen.animate().alpha(0);
        mBtnSearch.animate().alpha(0);
        mBtnCurrentLocation.animate().alpha(0);
        mBtnMapSelection.animate().alpha(0);
        mBtnGroups.animate().alpha(0);

        mBtnFitToScreen.setEnabled(false);
        mBtnSearch.setEnabled(false);
        mBtnCurrentLocation.setEnabled(false);
        mBtnMapSelection.setEnabled(false);
        mBtnGroups.setEnabled(false);
    }

    private void showMapButtons(){
        mBtnFitToScreen.animate().alpha(1);
        mBtnSearch.animate().alpha(1);
        mBtnCurrentLocation.animate().alpha(1);
        mBtnMapSelection.animate().alpha(1);
        mBtnGroups.animate().alpha(1);

        mBtnFitToScreen.setEnabled(true);
        mBtnSearch.setEnabled(true);
        mBtnCurrentLocation.setEnabled(true);
        mBtnMapSelection.setEnabled(true);
        mBtnGroups.setEnabled(true);
    }

    /**
     * Wires click handlers to the views findControls looked up; it runs near the end of
     * findControls, after those lookups.
     */
    private void setOnClickListeners() {
        mBtnFitToScreen.setOnClickListener(mBtnFitToScreenOnClicked);
        mBtnSearch.setOnClickListener(mBtnSearchOnClicked);
        mBtnCurrentLocation.setOnClickListener(mBtnCurrentLocationOnClicked);
        mBtnMapSelection.setOnClickListener(mBtnMapSelectionOnClicked);
        mBtnGroups.setOnClickListener(mBtnGroupsOnClicked);
        mBtnAutoCompleteTextClose.setOnClickListener(mBtnAutoCompleteTextCloseClicked);
        mExpandableListView.setOnChildClickListener(mSearchExpandableListChildClicked);
        mInfoWindow_btnDeviceInfo.setOnClickListener(mBtnDeviceInfoClicked);
        mInfoWindow_btnDeviceHistory.setOnClickListener(mBtnDeviceHistoryClicked);
        mInfoWindow_btnFocusDevice.setOnClickListener(mBtnFocusDeviceClicked);
        mInfoWindow_btnDeviceCamera.setOnClickListener(mBtnStreetViewClicked);
        mMapInfoWindow_btnAddBuilding.setOnClickListener(mBtnAddBuildingClicked);
        mMapInfoWindow_btnSetStartUp.setOnClickListener(mBtnSetStartupClicked);
        mBuildingInfoWindow_btnDeleteBuilding.setOnClickListener(mBtnDeleteBuildingClicked);
        mBuildingInfoWindow_btnGotoBuilding.setOnClickListener(mBtnGotoBuildingClicked);
        mBuildingInfoWindow_btnEditBuilding.setOnClickListener(mBtnEditBuildingClicked);
    }

    /**
     * Frames all map objects, with the same argument 0 that loadAllData passes.
     */
    private View.OnClickListener mBtnFitToScreenOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mMap.fitToScreen(0);
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Fit to screen clicked");
        }
    };

    /**
     * Opens the search panel: the search button hides, the field is enabled, the panel fades in,
     * it and the result list slide back to translationX 0 from where the close handler moved them,
     * and the keyboard appears.
     */
    private View.OnClickListener mBtnSearchOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mBtnSearch.setVisibility(View.INVISIBLE);
            mAutoCompleteTextViewSearch.setEnabled(true);
            mAutoCompleteTextViewLayout.setVisibility(View.VISIBLE);
            mAutoCompleteTextViewLayout.setAlpha(0f);
            mAutoCompleteTextViewLayout.animate().alpha(1f).translationX(0);
            mExpandableListView.animate().translationX(0);
            showKeyboard();
            mIsAutoCompleteTextViewOpened = true;
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Search clicked");
        }
    };

    /**
     * Both fine and coarse location must be granted; either one missing returns false.
     */
    private boolean checkLocationPermission() {
        int permissionFineLocationState = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCoarseLocationState = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        return permissionFineLocationState == PackageManager.PERMISSION_GRANTED
                && permissionCoarseLocationState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * With permissions present the toggle runs at once; otherwise it runs only after the user
     * grants both, and a denial ends with nothing shown.
     */
    private View.OnClickListener mBtnCurrentLocationOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Current location needs location permissions; request them first if missing.
            if (!checkLocationPermission()) {
                Dexter.withActivity(MainActivity.this)
                        .withPermissions(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION
                        ).withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            showMyLocationClicked();
                        }
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(List<com.karumi.dexter.listener.PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
            } else {
                showMyLocationClicked();
            }
        }
    };

    /**
     * Only requests a show or hide. mCurrentLocationIsShown changes when the map reports back
     * through velbevexMapShowCurrenLocationPressed.
     */
    private void showMyLocationClicked() {
        if (!mCurrentLocationIsShown) {
            mMap.showCurrentLocation();
        } else {
            mMap.hideCurrentLocation();
        }
    }

    /**
     * Opens the map-features fragment in the front container under MAP_FRAGMENT_TAG so back
     * handling can find it.
     */
    private View.OnClickListener mBtnMapSelectionOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFragment(new MapSelectionFragment(), MAP_FRAGMENT_TAG);
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Map features clicked");
        }
    };

    /**
     * Opens groups under GROUPS_FRAGMENT_TAG so back handling can find and close it.
     */
    private View.OnClickListener mBtnGroupsOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openFragment(new GroupsFragment(), GROUPS_FRAGMENT_TAG);
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Groups clicked");
        }
    };

    private View.OnClickListener mBtnDeviceInfoClicked = v -> onVehicleInfoButtonClicked();

    private View.OnClickListener mBtnDeviceHistoryClicked = v -> onVehicleHistoryButtonClicked();

    private View.OnClickListener mBtnFocusDeviceClicked = v -> onVehicleFocusButtonClicked();

    /**
     * Shows street view for the selected object: it records the object, shows the panel, loads its
     * panorama, hides the command bar, pads the map bottom by the panel height and toggles focus.
     * Because the focus call toggles, opening it for an object that is already focused unfocuses
     * it.
     */
    private View.OnClickListener mBtnStreetViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsLogger.getInstance().logEvent("Main Screen", "StreetView clicked");
            mStreetViewDeviceMapObject = mMap.getSelectedMapObject();
            mStreetViewFrame.setVisibility(View.VISIBLE);
            updateStreetViewPanorama();

            mStopParkVehicleLayout.animate().translationY(-300);
            // Bottom padding keeps map content above the panel; a panel measured 600 px tall gives
            // padding (0, 0, 0, 600).
            mMap.getMap().setPadding(0, 0, 0, getPaddingForStreetView());

            onVehicleFocusButtonClicked();
        }
    };

    private View.OnClickListener mBtnAddBuildingClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselects the selected map object
            mMap.selectMapObject(null);

            // Opens the add-building fragment through the menu and hides the map info window.
            onAddBuildingButtonClicked();
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Add building clicked");
        }
    };

    private View.OnClickListener mBtnSetStartupClicked = v -> {
        // Saves the current view as the startup screen.
        onStartUpScreenOnClicked();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Set startup clicked");
    };

    private View.OnClickListener mBtnDeleteBuildingClicked = v -> onDeleteBuildingOnClicked();

    private View.OnClickListener mBtnGotoBuildingClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hands the selected building's coordinates to Repository.gotoLocationOnGoogleMap
            // together with this activity.
            ArvMapObject selectedMapObject = mMap.getSelectedMapObject();
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Goto building clicked");
            Repository.instance().gotoLocationOnGoogleMap(selectedMapObject.getLatitude(), selectedMapObject.getLongitude(), MainActivity.this);
        }
    };

    private View.OnClickListener mBtnEditBuildingClicked = v -> {
        // Edit reuses the add-building path and fragment.
        onAddBuildingButtonClicked();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Building edit");
    };

    /**
     * Closes the search panel: cancels a pending search, clears and disables the field, hides the
     * keyboard and slides panel and list out over 500 ms, though both are hidden at once. It
     * restores the fit and search buttons and resets the reference counter. Clearing the text also
     * reaches the watcher with length 0, which hides the list.
     */
    private View.OnClickListener mBtnAutoCompleteTextCloseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSearchTimer != null) {
                mSearchTimer.cancel();
            }
            mAutoCompleteTextViewSearch.setText("");
            mAutoCompleteTextViewSearch.setEnabled(false);
            hideKeyboard();
            mAutoCompleteTextViewLayout.animate().translationX(mAutoCompleteTextViewLayout.getWidth()).setDuration(500);
            mExpandableListView.animate().translationX(mExpandableListView.getWidth()).setDuration(500);
            mAutoCompleteTextViewLayout.setVisibility(View.INVISIBLE);
            mExpandableListView.setVisibility(View.GONE);
            mBtnFitToScreen.setVisibility(View.VISIBLE);
            mBtnSearch.setVisibility(View.VISIBLE);
            mIsAutoCompleteTextViewOpened = false;
            mSearchReference = 0;
        }
    };

    /**
     * Builds the VelbevexMap wrapper and sets it up from stored data: info view, start center and
     * zoom without animation, map type from the local database and cluster images. Only then is it
     * given to Repository and the settings applied again.
     */
    @Override
    public void onMapReady(IMapApi iMapApi) {
        AnalyticsLogger.getInstance().logSpeed("Other", "Google map ready", mActivityStartMilliseconds);
        mMap = new VelbevexMap(iMapApi, this);
        mMap.setMapInfoView(mMapInfoView);
        mMap.setMapCenter(Repository.instance().getStartLocation(), Repository.instance().getStartZoomLevel(), false);
        mMap.setMapType(Repository.instance().getLocalDBManager().getMapType());

        Resources resources = getResources();
        // The last argument selects which cluster set gets the images: 0 gets the green, yellow
        // and red icons, and 1 the small, medium and large building icons.
        mMap.setClusterImages(
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_green),
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_yellow),
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_red),
                0);

        mMap.setClusterImages(
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_building_small),
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_building_medium),
                BitmapFactory.decodeResource(resources, R.drawable.cluster_icon_building_large),
                1);

        Repository.instance().setMainMap(mMap);
        // onCreate applied the program settings before this map existed; its layers get their
        // clustering here.
        Repository.instance().applyProgramSettings(Repository.instance().getProgramSetting());
    }

    /**
     * Acts only on device objects. It records the device as selected in Repository and the map,
     * slides the command bar in, starts fetching load status, sets the stop button's look and
     * enabled state from getDeviceIsStopable, sets the valet icon, centers on the object and
     * redraws its icon with the selected flag. An object whose node has no device is ignored.
     */
    @Override
    public void velbevexMapOnMapObjectSelected(ArvMapObject mapObject) {
        // If the mapobject has custom infoview (which is in our case device infoview)
        if(isDevice(mapObject)) {
            ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode(mapObject.getId());
            if (device == null) return;
            Repository.instance().setSelectedDevice(device);
            Repository.instance().getMainMap().selectMapObject(mapObject);
            mapObject.setSelected(true);

            mStopParkVehicleLayout.animate().translationY(0);
            updateVehicleLoadStatus(device.nodeId);
            // Sets alpha of stop button to 0.5f if the device's stopable status received as false so that it seems like it's disabled
            if (device.getDeviceIsStopable()) {
                mStopVehicleButton.setAlpha(1f);
            } else {
                mStopVehicleButton.setAlpha(0.5f);
            }
            // Sets enable to true/false depending on its stopable status
            mStopVehicleButton.setEnabled(device.getDeviceIsStopable());
            updateStopVehicleButton();

            mValeVehicleButton.setImageResource(device.isValetStarted() ? R.drawable.vale_selected : R.drawable.vale_normal);
            mValeVehicleButton.setBackgroundResource(device.isValetStarted() ? R.drawable.map_top_button_selected_background : R.drawable.map_top_button_normal_background);
            mMap.setMapCenter(mapObject, true);
            // Icons depend on the selected flag, so the image is regenerated after
            // setSelected(true).
            mapObject.setImage(mIconManager.createIconImage(device, mapObject.isSelected()));
        }
    }

    /**
     * Maps the selected device's engine-block status onto the stop button: UNBLOCKED normal,
     * UNBLOCK_QUEUED normal with spinner, BLOCKED selected, BLOCK_QUEUED selected with spinner.
     * Any other status, or no selected device, leaves the button unchanged. It goes through
     * runOnUiThread, so onDeviceChanged can call it from a world callback.
     */
    private void updateStopVehicleButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArvDevice selectedDevice = Repository.instance().getSelectedDevice();
                if (selectedDevice != null) {
                    switch (selectedDevice.getEngineBlockStatus()) {
                        case UNBLOCKED:
                            mStopVehicleButtonImageView.setImageResource(R.drawable.stop_normal);
                            mStopVehicleButtonImageView.setBackgroundResource(R.drawable.map_top_button_normal_background);
                            mStopVehicleButtonProgressBar.setVisibility(View.GONE);
                            break;
                        case UNBLOCK_QUEUED:
                            mStopVehicleButtonImageView.setImageResource(R.drawable.stop_normal);
                            mStopVehicleButtonImageView.setBackgroundResource(R.drawable.map_top_button_normal_background);
                            mStopVehicleButtonProgressBar.setVisibility(View.VISIBLE);
                            break;
                        case BLOCKED:
                            mStopVehicleButtonImageView.setImageResource(R.drawable.stop_selected);
                            mStopVehicleButtonImageView.setBackgroundResource(R.drawable.map_top_button_selected_background);
                            mStopVehicleButtonProgressBar.setVisibility(View.GONE);
                            break;
                        case BLOCK_QUEUED:
                            mStopVehicleButtonImageView.setImageResource(R.drawable.stop_selected);
                            mStopVehicleButtonImageView.setBackgroundResource(R.drawable.map_top_button_selected_background);
                            mStopVehicleButtonProgressBar.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Scans every device; if any has TYPE_CONNECTRUCK the connectruck layout is shown and the
     * current-location button is placed left of the map-selection button, otherwise the layout is
     * hidden.
     */
    private void checkAndSetConnectruckImage() {
        boolean isContainsConnectruck = false;
        for (ArvDevice device : VelbevexWorld.getInstance().getDevices()) {
            if( device.getType()== ArvDevice.TYPE_CONNECTRUCK )
                isContainsConnectruck = true;
        }

        if (isContainsConnectruck ) {
            mConnectTruck_layout.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams) mBtnCurrentLocation.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, R.id.mapBtnMapSelection);
        } else {
            mConnectTruck_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes device selection: clears the selected flag and Repository's device, hides the command
     * bar, redraws the icon unselected and cancels any load-status fetch. Null and non-device
     * objects are ignored.
     */
    @Override
    public void velbevexMapOnMapObjectDeselected(ArvMapObject mapObject) {
        if(mapObject != null && isDevice(mapObject)) {
            mapObject.setSelected(false);
            Repository.instance().setSelectedDevice(null);
            mStopParkVehicleLayout.animate().translationY(-300);
            ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode(mapObject.getId());
            mapObject.setImage(mIconManager.createIconImage(device, mapObject.isSelected()));
            cancelVehicleLoadStatus();
        }
    }

    /**
     * Runs only with the loadVehicle right. While fetching, the button is disabled and shows
     * empty; on success it is enabled, shows full or empty, gets the other-driver or normal click
     * handler and stores the fullness state as its tag for those handlers. On error only the
     * progress hides, so the button stays disabled until the next fetch.
     */
    private void updateVehicleLoadStatus(String nodeId) {

        if (Repository.instance().isUserHasRight(UserRights.loadVehicle)) {

            vehicleFullness.getVehicleCurrentFullness(nodeId, new VehicleFullness.VehicleCurrentFullnessListener() {
                @Override
                public void onStartFetching() {
                    mLoadProgress.setVisibility(View.VISIBLE);
                    mLoadButton.setEnabled(false);
                    mLoadButtonIcon.setImageResource(R.drawable.load_empty);
                    mLoadButtonIcon.setBackgroundResource(R.drawable.map_top_button_normal_background);
                }

                @Override
                public void onSuccess(VehicleFullness.VehicleDrivingState drivingState, boolean isFull, VehicleFullnessState fullnessState) {
                    mLoadProgress.setVisibility(View.GONE);
                    mLoadButton.setEnabled(true);
                    if (isFull) {
                        mLoadButtonIcon.setImageResource(R.drawable.load_full);
                        mLoadButtonIcon.setBackgroundResource(R.drawable.map_top_button_selected_background);
                    } else {
                        mLoadButtonIcon.setImageResource(R.drawable.load_empty);
                        mLoadButtonIcon.setBackgroundResource(R.drawable.map_top_button_normal_background);
                    }

                    if (drivingState == VehicleFullness.VehicleDrivingState.DRIVING_BY_OTHER) {
                        mLoadButton.setOnClickListener(onVehicleUsedByOtherListener);
                    } else {
                        mLoadButton.setOnClickListener(onVehicleNormalListener);
                    }
                    mLoadButton.setTag(fullnessState);
                }

                @Override
                public void onError() {
                    mLoadProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Stops an in-flight status fetch; guarded by the same right as the fetch.
     */
    private void cancelVehicleLoadStatus() {

        if (Repository.instance().isUserHasRight(UserRights.loadVehicle)) {
            vehicleFullness.cancelCurrentStatusCall();
        }
    }

    /**
     * Reads the fullness state stored as the button tag. The driver is named by full name, or by
     * username when there is no full name; with a phone number the dialog offers a call, otherwise
     * it only informs.
     */
    private View.OnClickListener onVehicleUsedByOtherListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            VehicleFullnessState fullnessState = (VehicleFullnessState)v.getTag();

            if(fullnessState.getVehicleDriverPhone() != null){
                String content = getBaseContext().getString(
                        R.string.vehicleIsDrivenByOtherCall,
                        fullnessState.getVehicleDriverFullName() != null ? fullnessState.getVehicleDriverFullName() : fullnessState.getVehicleDriverUsername());
                new MaterialDialog.Builder(MainActivity.this)
                        .content(content)
                        .positiveText(R.string.commonCall)
                        .negativeText(R.string.commonCancel)
                        .onPositive((dialog, which) -> Utils.call(MainActivity.this, fullnessState.getVehicleDriverPhone()))
                        .show();
            }
            else{
                String content = getBaseContext().getString(
                        R.string.vehicleIsDrivenByOther,
                        fullnessState.getVehicleDriverFullName() != null ? fullnessState.getVehicleDriverFullName() : fullnessState.getVehicleDriverUsername());
                new MaterialDialog.Builder(MainActivity.this)
                        .content(content)
                        .positiveText(R.string.alertBoxOkButton)
                        .show();
            }
        }
    };

    /**
     * Opens VehicleLoadFragment as an ad hoc menu item that needs no right, then closes the
     * search, command bar and focus.
     */
    private View.OnClickListener onVehicleNormalListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Repository.instance().getMenuManager().onMenuItemClicked(new MenuItem(null, 0, 0, new VehicleLoadFragment(), null, UserRights.None));
            closeDeviceRelatedViews();
        }
    };

    /**
     * Ignores taps before the map exists; otherwise closes device views and removes the search pin
     * from the temporary layer.
     */
    @Override
    public void velbevexMapOnMapSingleTapped(ArvLocation location) {
        if(mMap!=null) {
            closeDeviceRelatedViews();
            if (mSearchGreenPin != null) {
                mMap.removeMapObject(mSearchGreenPin, Constants.TEMP_ITEMS_LAYER);
            }
        }
    }

    /**
     * Shared close path for map taps and the load button: closes the search if open, hides the
     * command bar and, if the selected object is focused, unfocuses it and hides its info window.
     */
    private void closeDeviceRelatedViews() {
        closeAutoCompleteTextView();
        ArvMapObject selectedMapObject = mMap.getSelectedMapObject();
        mStopParkVehicleLayout.animate().translationY(-300);
        if (selectedMapObject != null && selectedMapObject.isFocused()) {
            selectedMapObject.setFocused(false);
            mMap.hideMapObjectInfoWindow();
        }
    }

    /**
     * A long press only recenters on the pressed point, with animation.
     */
    @Override
    public void velbevexMapOnMapLongPressed(ArvLocation latLng) {
        mMap.setMapCenter(latLng, true);
    }

    /**
     * The map's answer to a show or hide request. Show with a location adds a new marker, centers
     * at zoom 15 and marks the button; show without one opens the location-settings alert; hide
     * removes the marker. The flag follows each outcome, and every call is logged.
     */
    @Override
    public void velbevexMapShowCurrenLocationPressed(boolean status, boolean hasLocation, Location location) {
        if(status) {
            if (hasLocation && location != null) {

                mCurrentLocationIcon = new ArvMapObject();
                mCurrentLocationIcon.setCoordinate(location.getLatitude(), location.getLongitude());
                mCurrentLocationIcon.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_current_location));
                mCurrentLocationIcon.setAnchor(0.5f, 0.5f);

                mMap.addMapObject(mCurrentLocationIcon, Constants.TEMP_ITEMS_LAYER);
                mMap.setMapCenter(mCurrentLocationIcon, 15, true);
                mBtnCurrentLocation.setImageResource(R.drawable.map_btn_current_location_selected);
                mCurrentLocationIsShown = true;
            } else {
                showSettingsAlert();
                mCurrentLocationIsShown = false;
            }
        } else {
            if(mCurrentLocationIcon!=null) mMap.removeMapObject(mCurrentLocationIcon, Constants.TEMP_ITEMS_LAYER);
            mBtnCurrentLocation.setImageResource(R.drawable.map_btn_current_location);
            mCurrentLocationIsShown = false;
        }
        AnalyticsLogger.getInstance().logEvent("Main Screen", "My location clicked");
    }

    /**
     * Function to show settings alert dialog
     */
    public void showSettingsAlert(){
        // Positive opens the system location source settings; negative only cancels the dialog.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        // Setting Dialog Message
        builder.setMessage(getString(R.string.locationServicesWarning));

        // Setting Positive Button
        builder.setPositiveButton(this.getString(R.string.menuBarSettings), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog,final int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.this.startActivity(intent);
            }
        });

        // Setting Negative "Cancel" Button
        builder.setNegativeButton(this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                dialog.cancel();
            }        });

        // Showing Alert Message
        builder.show();
    }

    /**
     * Back first pops the support back stack. With it empty the order is: exit when no front
     * fragment, search, map selection or groups is open, stopping and clearing the world; else
     * close search; else map selection; else let groups consume it or close it; else MenuManager
     * handles it.
     */
    @Override
    public void onBackPressed() {
        if(getSupportFragmentManager().getBackStackEntryCount() == 0) {

            if (mMenuManager.getFrontFragmentsSize() == 0 && !mIsAutoCompleteTextViewOpened && !isMapFragmentVisible() && !isGroupsFragmentVisible()) {
                VelbevexWorld.getInstance().stop();
                VelbevexWorld.getInstance().clear();
                finish();
            } else if (mIsAutoCompleteTextViewOpened ) {
                closeAutoCompleteTextView();
            } else if (isMapFragmentVisible()) {
                closeMapFragment();
            } else if(isGroupsFragmentVisible()) {
                GroupsFragment groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag(GROUPS_FRAGMENT_TAG);
                if (!groupsFragment.onBackPressed()) {
                    closeGroupsFragment();
                    // After groups closes, a last menu item whose fragment is a
                    // VehicleListFragment is reopened.
                    if(mMenuManager.getLastMenuItem() != null && mMenuManager.getLastMenuItem().getFragment().getClass().equals(VehicleListFragment.class)) {
                        Repository.instance().getMenuManager().openLastFragment();
                    }
                }
            } else {
                mMenuManager.onBackButtonClicked();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the command bar, opens the vehicle info fragment and hides the object's info window;
     * search results also use it for devices without a visible position.
     */
    public void onVehicleInfoButtonClicked() {
        mStopParkVehicleLayout.animate().translationY(-300);
        mMenuManager.openVehicleInfoFragment();
        mMap.hideMapObjectInfoWindow();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Vehicle info clicked");
    }

    public void onVehicleHistoryButtonClicked() {
        mStopParkVehicleLayout.animate().translationY(-300);
        mMenuManager.openVehicleHistoryFragment();
        mMap.hideMapObjectInfoWindow();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Vehicle history clicked");
    }

    /**
     * Toggles focus on the selected object: focusing also centers at zoom 15, unfocusing only
     * clears the flag. The info window is hidden either way, and with no selection nothing
     * happens.
     */
    public void onVehicleFocusButtonClicked() {
        ArvMapObject mapObject = mMap.getSelectedMapObject();
        if(mMap.getSelectedMapObject() == null) return;

        if (!mapObject.isFocused()) {
            mapObject.setFocused(true);
            mMap.setMapCenter(mapObject, 15, true);
        } else {
            mapObject.setFocused(false);
        }
        mMap.hideMapObjectInfoWindow();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Vehicle focus clicked");
    }

    /**
     * Saves the current center and zoom as the startup screen on the server. Success or a server
     * error shows a toast; a failed request shows nothing. The info window hides without waiting
     * for the answer.
     */
    private void onStartUpScreenOnClicked() {
        StartUpScreen startUpScreen = new StartUpScreen();
        startUpScreen.setLatitude(mMap.getMapCenter().getLatitude());
        startUpScreen.setLongitude(mMap.getMapCenter().getLongitude());
        startUpScreen.setZoomLevel(mMap.getZoomLevel());

        Repository.instance().setStartUpScreen(startUpScreen, new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String result) {
                if (!hasError) {
                    ArvResponse response = new GsonBuilder().serializeNulls().create().fromJson(result, ArvResponse.class);
                    if (response.getError() == null) {
                        Toast.makeText(MainActivity.this, getString(R.string.screenSavedSuccessfully), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mMap.hideMapInfoWindow();
    }

    /**
     * Opens AddBuildingFragment as an ad hoc menu item that needs no right.
     */
    public void onAddBuildingButtonClicked() {
        mMenuManager.onMenuItemClicked(new MenuItem(null, 0, 0, new AddBuildingFragment(), null, UserRights.None));
        mMap.hideMapInfoWindow();
    }

    /**
     * Asks in a dialog that cannot be dismissed by back or outside taps; only yes deletes the
     * building.
     */
    public void onDeleteBuildingOnClicked() {
        mMap.hideMapObjectInfoWindow();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.buildingDeleteConfirm))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteBuilding();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        AnalyticsLogger.getInstance().logEvent("Main Screen", "Building delete");
    }

    /**
     * Reads the building from the selected object's id, parsed as a long, at confirmation time.
     * After a successful request the building leaves the buildings layer and the world and a toast
     * confirms it; a failed request shows nothing.
     */
    private void deleteBuilding() {
        final ArvBuilding building = VelbevexWorld.getInstance().getBuildingById(Long.parseLong(mMap.getSelectedMapObject().getId()));
        Repository.instance().deleteBuilding(building, new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String result) {
                if(!hasError) {
                    mMap.removeMapObjectById(String.valueOf(building.getBldId()), Constants.BUILDINGS_LAYER);
                    VelbevexWorld.getInstance().deleteBuildingById(building.getBldId());
                    Toast.makeText(getApplicationContext(), getString(R.string.buildingDeleteSucceeded), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows shown devices over all devices, so 12 shown of 40 gives "12 / 40"; it goes through
     * runOnUiThread so filter callbacks and the broadcast receiver can call it.
     */
    private void updateVehicleCountLabel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int activeDevices = GroupsFilter.instance().getShownDevices().size();
                int allDevices = VelbevexWorld.getInstance().getDevices().size();
                mVehicleCountLabel.setText(String.format("%s / %s", activeDevices, allDevices));
            }
        });
    }

    /**
     * The count changes whenever the filter adds or removes a shown device.
     */
    @Override
    public void onDeviceAddedToShownDevices(ArvDevice device, int index) {
        updateVehicleCountLabel();
    }

    @Override
    public void onDeviceRemovedFromShownDevices(ArvDevice device, int index) {
        updateVehicleCountLabel();
    }

    @Override
    public void onDeviceUpdatedOnShownDevices(ArvDevice device, int index) {
    }

    @Override
    public void onAlarmReceived(final ArvAlarm alarm) {
    }

    /**
     * Undoes onCreate's registrations and shuts the world down; the connectivity receiver was
     * already removed in onPause.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGroupChanged);
        VelbevexWorld.getInstance().removeListener(this);
        VelbevexWorld.getInstance().stop();
        VelbevexWorld.getInstance().clear();
        super.onDestroy();
    }

    /**
     * Loads a street-level view page built from the object's latitude, longitude and course; it
     * acts only while an object is set and the panel is visible.
     */
    private void updateStreetViewPanorama() {
        if (mStreetViewDeviceMapObject != null && mStreetViewFrame.getVisibility() == View.VISIBLE) {
            if (mStreetViewPanorama != null) {
                mStreetViewPanorama.loadUrl("https://www.google.com/maps?q&layer=tc&cbll=" + mStreetViewDeviceMapObject.getLatitude() + "," + mStreetViewDeviceMapObject.getLongitude() + "&cbp=0," + mStreetViewDeviceMapObject.getCourse() + ",0,0,0");
            }
        }
    }

    /**
     * Measures the panel's visible height once and caches it; a measured height of 0 leaves the
     * cache empty, so the next call measures again.
     */
    private int getPaddingForStreetView() {
        if (mMapPaddingForStreetView == 0) {
            Rect rect = new Rect();
            mStreetViewFrame.getGlobalVisibleRect(rect);
            mMapPaddingForStreetView = rect.height();
        }
        return mMapPaddingForStreetView;
    }

    /**
     * Status UNBLOCKED or UNBLOCK_QUEUED means the tap asks to block, after a confirmation; any
     * other status sends an unblock right away. On success a non-X1 device is set to its queued
     * state and refreshed through onDeviceChanged; a server error shows its mapped message and a
     * failed request a generic error.
     */
    private View.OnClickListener mBtnStopVehicleClicked = view -> {

        ArvDevice.ENGINE_BLOCK_STATUS status = Repository.instance().getSelectedDevice().getEngineBlockStatus();

        if (status == ArvDevice.ENGINE_BLOCK_STATUS.UNBLOCKED || status == ArvDevice.ENGINE_BLOCK_STATUS.UNBLOCK_QUEUED) {
            promptBlockVehicle();

        } else {
            showProgress(getString(R.string.commonLoading));
            Repository.instance().unblockDevice(Repository.instance().getSelectedDevice(), new WebRequestManagerCallback() {
                @Override
                public void call(boolean hasError, String result) {
                    hideProgress();
                    if (!hasError) {
                        ArvResponse response = new GsonBuilder().serializeNulls().create().fromJson(result, ArvResponse.class);
                        if (response.getError() == null) {
                            ArvDevice device = Repository.instance().getSelectedDevice();
                            if( !device.isX1Device ) {
                                // for non-X1 devices, show the queued state on the stop button
                                device.setUnBlockedStatusQueued();
                                onDeviceChanged(device);
                            }
                            Toast.makeText(getApplicationContext(), getString(R.string.vehicleCommandStopEnded), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * Non-cancelable yes/no dialog; only yes calls blockVehicle.
     */
    private void promptBlockVehicle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.vehicleCommandStopConfirm))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockVehicle();
                    }
                })
                .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the block command for the selected device with the progress shown; the answer is
     * handled as in the unblock branch, with the stop-requested toast.
     */
    private void blockVehicle() {
        showProgress(getString(R.string.commonLoading));
        Repository.instance().stopDevice(Repository.instance().getSelectedDevice(), new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String result) {
                hideProgress();
                if (!hasError) {
                    ArvResponse response = new GsonBuilder().serializeNulls().create().fromJson(result, ArvResponse.class);
                    if (response.getError() == null) {
                        ArvDevice device = Repository.instance().getSelectedDevice();
                        if( !device.isX1Device ) {
                            // for non-X1 devices, show the queued state on the stop button
                            device.setBlockedStatusQueued();
                            onDeviceChanged(device);
                        }
                        Toast.makeText(getApplicationContext(), getString(R.string.vehicleCommandStopRequested), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Requests the opposite of the device's current valet state. Only after server success is the
     * local flag flipped, and the toast and button read the flipped flag; so a started valet sends
     * false and then shows the ended message and the normal icon.
     */
    private View.OnClickListener mBtnValeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgress(getString(R.string.commonLoading));
            AnalyticsLogger.getInstance().logEvent("Main Screen", "Vehicle vale clicked");
            Repository.instance().valeDevice(Repository.instance().getSelectedDevice(), !Repository.instance().getSelectedDevice().isValetStarted(), new WebRequestManagerCallback() {
                @Override
                public void call(boolean hasError, String result) {
                    hideProgress();
                    if (!hasError) {
                        ArvResponse response = new GsonBuilder().serializeNulls().create().fromJson(result, ArvResponse.class);
                        if (response.getError() == null) {
                            Repository.instance().getSelectedDevice().setValetStarted(!Repository.instance().getSelectedDevice().isValetStarted());
                            Toast.makeText(getApplicationContext(), getString(Repository.instance().getSelectedDevice().isValetStarted() ? R.string.vehicleCommandValeRequested : R.string.vehicleCommandValeEnded), Toast.LENGTH_SHORT).show();

                            mValeVehicleButton.setImageResource(Repository.instance().getSelectedDevice().isValetStarted() ? R.drawable.vale_selected : R.drawable.vale_normal);
                            mValeVehicleButton.setBackgroundResource(Repository.instance().getSelectedDevice().isValetStarted() ? R.drawable.map_top_button_selected_background : R.drawable.map_top_button_normal_background);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(Utils.getErrorStringResource(response.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.commonError), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    /**
     * A map object counts as a device when its info view has the device info window's id; objects
     * without an info view do not.
     */
    private boolean isDevice(ArvMapObject mapObject) {
        return mapObject.getInfoView() != null && mapObject.getInfoView().getId() == R.id.info_window_relative;
    }

    /**
     * True only when the tagged fragment exists and is visible.
     */
    private boolean isMapFragmentVisible() {
        MapSelectionFragment mapFragment = (MapSelectionFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        return (mapFragment != null && mapFragment.isVisible());
    }

    private boolean isGroupsFragmentVisible() {
        GroupsFragment groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag(GROUPS_FRAGMENT_TAG);
        return (groupsFragment != null && groupsFragment.isVisible());
    }

    /**
     * Replaces the front container's fragment and runs the transaction at once, so visibility
     * checks by tag made right after already find it.
     */
    private void openFragment(androidx.fragment.app.Fragment fragment, String fragmentTag) {
        mFragmentContainer.setVisibility(View.VISIBLE);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_frame, fragment, fragmentTag);
        fragmentTransaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Puts the map fragment in R.id.frame through the platform FragmentManager, which the tag
     * lookups above, done on the support manager, do not search.
     */
    private void openMapFragment(Fragment fragment, String fragmentTag) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.frame, fragment)
                .commit();
    }

    /**
     * Delegates closing to the fragment's own back handler when it is visible.
     */
    private void closeMapFragment() {
        MapSelectionFragment mapFragment = (MapSelectionFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (isMapFragmentVisible()) {
            mapFragment.onBackPressedMapSelection();
        }
    }

    private void closeGroupsFragment() {
        GroupsFragment groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag(GROUPS_FRAGMENT_TAG);
        if (isGroupsFragmentVisible()) {
            groupsFragment.onBackPressedGroupsFragment();
        }
    }

    /**
     * Reuses the close button's handler so every close takes the same path.
     */
    private void closeAutoCompleteTextView() {
        if (mIsAutoCompleteTextViewOpened) {
            mBtnAutoCompleteTextClose.performClick();
        }
    }

    /**
     * On a connectivity change the banner is refreshed; when connected and the world is STARTED
     * without a live connection, the world is started again.
     */
    BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("Velbevex", "Network connectivity change");
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.isConnected()) {
                    changeStatusView();
                    // Restarts VelbevexWorld if its socket is not connected
                    if( VelbevexWorld.getInstance().getState() == ArvWorldState.STARTED &&
                        !VelbevexWorld.getInstance().isConnected()
                    )
                        VelbevexWorld.getInstance().start();
                    Log.i("Velbevex", activeNetwork.getTypeName() + " - CONNECTED");
                } else {
                    changeStatusView();
                    Log.i("Velbevex", activeNetwork.getTypeName() + " - DISCONNECTED");
                }
            } else {
                changeStatusView();
                Log.d("Velbevex", "No Network connectivity");
            }
        }
    };

    /**
     * Resets mIsSocketConnected, then: offline shows "no internet"; STARTING or RESUMING shows
     * "connecting"; PAUSED or STOPPED shows "not connected", each hiding the map buttons; any
     * other state closes the banner, shows the buttons and marks the socket connected.
     */
    private void changeStatusView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mIsSocketConnected = false;
                if (!isNetworkOnline()) {
                    openStatusView(getString(R.string.statusMessageNoInternet));
                    hideMapButtons();
                } else {
                    ArvWorldState state = VelbevexWorld.getInstance().getState();
                    if (state == ArvWorldState.STARTING || state == ArvWorldState.RESUMING) {
                        openStatusView(getString(R.string.statusMessageConnecting));
                        hideMapButtons();
                    } else if (state == ArvWorldState.PAUSED || state == ArvWorldState.STOPPED) {
                        openStatusView(getString(R.string.statusMessageNotConnected));
                        hideMapButtons();
                    } else {
                        closeStatusView();
                        showMapButtons();
                        mIsSocketConnected = true;
                    }
                }
            }
        });
    }

    /**
     * Sets the text, places the banner 100 px above its place and slides it down to 0.
     */
    private void openStatusView(String statusText) {
        mStatusText.setText(statusText);
        mStatusView.setTranslationY(-100);
        mStatusView.setVisibility(View.VISIBLE);
        mStatusView.animate().translationY(0);
    }

    private void closeStatusView() {
        mStatusView.animate().translationY(-100);
        mStatusView.setVisibility(View.GONE);
    }

    /**
     * Online means an active network in CONNECTED state; no active network or any exception gives
     * false.
     */
    public boolean isNetworkOnline() {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
                status= true;
            }
        } catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return status;
    }

    /**
     * Every world state change re-evaluates the banner.
     */
    @Override
    public void onStateChange(ArvWorldState arvWorldState) {
        changeStatusView();
    }

    /**
     * The server closed the session: the banner refreshes, the expired toast shows on the UI
     * thread and the user returns to login.
     */
    @Override
    public void onConnectionClosed() {
        changeStatusView();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.commonSessionExpired), Toast.LENGTH_LONG).show();
            }
        });
        Utils.returnLoginByError(this);
    }

    /**
     * Stops and clears the world, finishes and opens LoginActivity with the "activityDestoryed"
     * flag set.
     */
    private void returnLoginByDestroyError() {
        VelbevexWorld.getInstance().stop();
        VelbevexWorld.getInstance().clear();
        finish();
        Intent mainActivityIntent = new Intent(getApplicationContext(), LoginActivity.class);
        mainActivityIntent.putExtra("activityDestoryed", true);
        startActivity(mainActivityIntent);
    }

    /**
     * The menu's Logout: after a confirmation, ends the session on the server, forgets the stored
     * credentials and returns to the login screen.
     */
    @Override
    public void onLogout() {
        new MaterialDialog.Builder(this)
                .content(R.string.menuLogoutConfirm)
                .positiveText(R.string.alertBoxOkButton)
                .negativeText(R.string.commonCancel)
                .onPositive((dialog, which) -> Repository.instance().logout((hasError, response) -> runOnUiThread(() -> {
                    // Runs whether or not the logout request failed, since hasError is not
                    // checked: user info is cleared, the world stopped and cleared, and login
                    // opened.
                    Repository.instance().clearUserInfo();
                    VelbevexWorld.getInstance().stop();
                    VelbevexWorld.getInstance().clear();
                    finish();
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                })))
                .show();
    }

    @Override
    public void onHelpClicked() {
        startActivity(new Intent(this, HelpActivity.class));
    }

    /**
     * Another device logged in: the banner refreshes, the event is logged, a toast shows the
     * message with the ip argument on a second line, and the user returns to login.
     */
    @Override
    public void onDoubleLogin(final String ip) {
        changeStatusView();
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArvCrashLogger.getCrashLogger(MainActivity.this).logException(new Exception("Login from another device"));
                Toast.makeText(getApplicationContext(), String.format("%s \n%s", getString(R.string.commonDoubleLogin), ip), Toast.LENGTH_LONG).show();
            }
        });
        Utils.returnLoginByError(this);
    }

    /**
     * Reloads the panorama when the changed device is the one street view shows, comparing map
     * objects by identity.
     */
    @Override
    public void onDeviceChanged(ArvDevice device) {
        if (device.getMapObject() == mStreetViewDeviceMapObject) {
            runOnUiThread(() -> updateStreetViewPanorama());
        }
        // if changed device is the selected one, the stop button is refreshed.
        if( device == Repository.instance().getSelectedDevice() ) {
            updateStopVehicleButton();
        }
    }

    /**
     * Marks the activity started for the socket probes; onStop clears it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mIsActivityActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActivityActive = false;
    }

    /**
     * Configures the rating prompt with its texts, records this start with the library and shows
     * the dialog when the library's conditions hold; it runs once per successful load.
     */
    private void RateThisAppCheck() {
        RateThisApp.Config config = new RateThisApp.Config(3, 5);
        config.setTitle(R.string.rateThisAppTitle);
        config.setMessage(R.string.rateThisAppMessage);
        config.setYesButtonText(R.string.rateThisAppYesText);
        config.setNoButtonText(R.string.rateThisAppNoText);
        config.setCancelButtonText(R.string.rateThisAppRemindMeLaterText);
        RateThisApp.init(config);

        // Monitor launch times and interval from installation
        RateThisApp.onStart(this);
        // If the condition is satisfied, "Rate this app" dialog will be shown
        RateThisApp.showRateDialogIfNeeded(this);
    }
}
