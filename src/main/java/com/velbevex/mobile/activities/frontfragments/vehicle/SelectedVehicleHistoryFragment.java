/*
 * Shows one vehicle's movement history on a Google or Huawei map. The user picks a time range, the
 * fragment fetches the history records, and it draws the driven path, start and finish flags, stop
 * and alarm markers, and a data grid. Fetched records go through addObjectsToArray, which splits
 * them into shared lists: points to draw, moving points for playback, stopped points, and alarms
 * by packet type. drawPolyLine, arrangeMapPoints, the playback timer and the tap lookup all read
 * those lists. The map is created asynchronously, so mHistoryMap exists only after onMapReady, and
 * a fetch must complete before drawing, filtering, playback or saving as a route. Show/hide
 * helpers swap the panels and toggle the shared button bars, and onBackPressed closes them one at
 * a time.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.VelbevexMapDelegate;
import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener;
import com.velbevex.arventosdk.mapapidapter.map.google.GoogleSupportMapFragment;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiSupportMapFragment;
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.models.ArvPolyline;
import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.SelectedVehicleHistoryFilterAdapter;
import com.velbevex.mobile.adapters.SelectedVehicleHistorySpinnerAdapter;
import com.velbevex.mobile.grid.GridHeaderItem;
import com.velbevex.mobile.grid.GridItemViewType;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.grid.GridViewDelegate;
import com.velbevex.mobile.models.Route;
import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.velbevex.mobile.models.serverresponses.history.HistoryData;
import com.velbevex.mobile.models.serverresponses.history.HistoryResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.DatePickerFragment;
import com.velbevex.mobile.utils.TimePickerFragment;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own map-ready listener, map event delegate and grid delegate, so map taps, marker
 * selections and grid column saves all come back into this class.
 */
public class SelectedVehicleHistoryFragment extends FrontFragmentBase implements OnMapReadyListener, VelbevexMapDelegate, GridViewDelegate {

    /**
     * Server error code for a route name that is already taken; the save callback compares the
     * response's error code against it.
     */
    static final private int ERROR_CODE_ROUTE_NAME_EXISTS = -1602;
    /**
     * Assigned in onMapReady and null until the map fragment reports ready, so any drawing or
     * camera call depends on that callback having run.
     */
    private VelbevexMap mHistoryMap;

    //Views
    private RelativeLayout mTimeIntervalSelectionRelative, mHistoryMapFunctionsRelative, mSaveGridButtonsRelative,
            mEditGridButtonsRelative, mSaveAsRouteRelative, mPlayerInfoBoxRelative, mStartDateSelectionRelative,
            mEndDateSelectionRelative, mFilterRelative;
    private TextView mHistoryBoxDateText, mPlayerInfoBoxDateText, mPlayerInfoBoxSpeedText, mHistoryBoxSpeedText,
            mHistoryBoxAdressText, mPlayerInfoBoxAddressText, mDistanceText;
    private EditText mRouteNameEdittext, mRouteToleranceEdittext;
    private View mHistoryBox;
    private RadioButton mBlueRadioButton, mDarkBlueRadioButton, mOrangeRadioButton, mGreenRadioButton, mPinkRadioButton, mGrayRadioButton;
    private Spinner mTimeIntervalSelectionSpinner, mRouteThicknessSpinner;
    private Button mStartDateSelectionButton, mStartTimeSelectionButton, mEndDateSelectionButton,
            mEndTimeSelectionButton, mDoneButton, mCancelButton, mSaveButton, mEditSaveButton, mEditCancelButton, mFilterDoneButton;
    private GridView<HistoryData> mGridView;
    private ImageButton mHistoryGridButton, mSaveAsRouteButton, mEditGridButton, mCloseGridButton, mTimeIntervalButton,
            mFilterButton, mPlayPauseButton, mStopButton, mBuildingsButton;
    private SeekBar mSeekbar;
    private RecyclerView mFilterRecyclerView;

    /**
     * Scratch lists that arrangeMapPoints reuses for the alarm markers it adds or removes in one
     * pass; each is cleared before it is filled.
     */
    private ArrayList<ArvMapObject> mAddedMapObjectList, mRemovedMapObjectList;

    /**
     * Filled by addObjectsToArray from one response. mPlayerPoints holds the records drawn as the
     * path and searched on a tap, mMovingPoints those flagged moving that playback steps through,
     * and mStoppedPoints those flagged standing that become stop markers. clearMap empties all
     * three before each new result.
     */
    private ArrayList<HistoryData> mPlayerPoints, mMovingPoints, mStoppedPoints;

    /**
     * Path built by drawPolyLine. The color radio buttons recolor it, and arrangeMapPoints adds or
     * removes it when the moving filter changes.
     */
    private ArvPolyline mArvPolyline;
    /**
     * mSelectedMapObject is the vehicle marker built from the selected device, and its id is what
     * the history request sends. historyCar is the playback icon. mTransparentMapObject only
     * carries the history info box, so the box can be shown at any record's position.
     */
    private ArvMapObject mSelectedMapObject, historyCar, mTransparentMapObject;
    /**
     * Route color sent when saving. It keeps this default until a color radio button is clicked,
     * then holds that button's hex string from mColorHash.
     */
    private String mSelectedColor = "#0F53A6";
    private ArrayList<ArvLocation> mMapPoints;
    private ArvDevice mSelectedArvDevice;
    private Date mStartDate, mEndDate;
    /**
     * Last response that contained points; the save handler reads its distance from here.
     */
    private HistoryResponse mHistoryResponse;
    private SelectedVehicleHistoryFilterAdapter mFilterAdapter;
    /**
     * Alarm records grouped by packet type. This map is passed to the filter adapter at creation
     * and again through reloadData, so it is cleared and refilled in place rather than replaced.
     */
    private HashMap<String, ArrayList<HistoryData>> mAlarmHash = new HashMap<>();
    /**
     * Links each stop or alarm marker to its record so that selecting the marker can show that
     * record's details; arrangeMapPoints adds and removes the entries.
     */
    private HashMap<ArvMapObject, HistoryData> mMapObjectsHash = new HashMap<>();
    /**
     * Parses history responses. The date pattern reads timestamps written as fourteen digits:
     * year, month, day, hour, minute and second with no separators.
     */
    final Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyyMMddHHmmss").create();
    /**
     * Maps each color radio button's view id to the hex color applied to the path and sent with a
     * saved route.
     */
    private HashMap<Integer, String> mColorHash = new HashMap<>();
    /**
     * Grid columns: either the default set built in addObjectsToArray or a layout saved earlier as
     * JSON, written back by onGridViewColumnsSaved.
     */
    private ArrayList<GridHeaderItem> mHeaderItems = new ArrayList<>();
    /**
     * Recreated on every play and cancelled on pause, stop and destroy; a cancelled Timer cannot
     * take new tasks.
     */
    private Timer mTimer;
    /**
     * Index of the next mMovingPoints record that playback will show; pause keeps it and
     * stopDeviceHistory resets it.
     */
    private int mLastIndex = 0;
    /**
     * Delay in milliseconds before each playback step, rewritten by the speed seek bar.
     */
    private int TIMER_INTERVAL = 1000;
    private boolean isPlaying = false;
    /**
     * Tracks whether the buildings layer is shown, so the buildings button toggles.
     */
    private boolean mIsBuildingShown = false;


    /**
     * Flat list of numbers from the response's point list, sent unchanged as the route coordinates
     * when saving.
     */
    private ArrayList<Double> mPointList = new ArrayList<>();
    /**
     * Layer indices on this map: the path with its flags and playback icons, then the stop, alarm
     * and vehicle markers, then buildings with their own clustering.
     */
    private int POLYLINE_LAYER = 0,
            MARKERS_LAYER = 1,
            BUILDINGS_LAYER = 2;
    /**
     * Child map fragment, either Google or Huawei; onDestroy removes it through the child fragment
     * manager.
     */
    private Fragment mHistoryMapView;
    private ArrayList<ArvMapObject> mBuildingsMapObjectList;
    /**
     * Stop markers currently built, kept so that turning the stopped filter off removes exactly
     * these objects.
     */
    private ArrayList<ArvMapObject> mStoppedMapObjectList;
    /**
     * Filter state last applied to the map. arrangeMapPoints compares the adapter's current state
     * against these values and changes only what differs.
     */
    private boolean mIsMovingSelectedOld, mIsStoppedSelectedOld;
    private ArrayList<String> mSelectedAlarmsOld;
    /**
     * Set false when a grid rebuild starts on a background thread and true when it ends; the grid
     * button will not open the grid in between.
     */
    private boolean isGridReady = false;

    /**
     * Spinner rows in the order the setDates switch expects. Positions 0 to 10 are preset ranges;
     * position 11 is the custom range, which setDates leaves untouched.
     */
    private Integer[] spinnerEntries = {R.string.vehicleHistorySelectionLastOneHour,
            R.string.vehicleHistorySelectionLastThreeHour,
            R.string.vehicleHistorySelectionLastFiveHour,
            R.string.vehicleHistorySelectionLastTenHour,
            R.string.vehicleHistorySelectionToday,
            R.string.vehicleHistorySelectionYesterday,
            R.string.vehicleHistorySelectionYesterdayAndToday,
            R.string.vehicleHistorySelectionLastThreeDays,
            R.string.vehicleHistorySelectionLastFourDays,
            R.string.vehicleHistorySelectionLastFiveDays,
            R.string.vehicleHistorySelectionLastSixDays,
            R.string.vehicleHistorySelectionDetailedTimeInterval};

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarVehicleHistory);
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_selected_vehicle_history;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Makes the activity's shared frame transparent so the map shows through; onDestroy sets
        // it back to the transparent_white color.
        getActivity().findViewById(R.id.fragment_frame).setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
        // Controls must be bound first because the two panel helpers below set visibility on them.
        // The screen opens on the time range panel with the playback widgets and distance hidden.
        findControls(view);
        showTimeIntervalPanel();
        hideInfoPanels();
        return view;

    }


    /**
     * Reacts to the time range spinner, including the selection Spinner reports by itself after
     * layout. That first call fills both dates before any picker can open.
     */
    private AdapterView.OnItemSelectedListener mSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // A preset position recomputes the dates right away. Position 11 hits setDates'
            // default case, so the pickers start from the range of the previously selected preset.
            setDates(i);
            TextView tv = (TextView) view;
            // The custom range is recognised by comparing the row text with the custom label, so
            // the row view must be a TextView showing that label. A null view falls to the else
            // branch and hides the pickers.
            if (tv != null && tv.getText().toString().equals(getActivity().getString(R.string.vehicleHistorySelectionDetailedTimeInterval))) {
                mStartDateSelectionButton.setText(Utils.convertDateToStringWithMonthName(mStartDate));
                mStartTimeSelectionButton.setText(Utils.convertDateToStringToTime(mStartDate));
                mEndDateSelectionButton.setText(Utils.convertDateToStringWithMonthName(mEndDate));
                mEndTimeSelectionButton.setText(Utils.convertDateToStringToTime(mEndDate));
                mStartDateSelectionRelative.setVisibility(View.VISIBLE);
                mEndDateSelectionRelative.setVisibility(View.VISIBLE);
            } else {
                mStartDateSelectionRelative.setVisibility(View.GONE);
                mEndDateSelectionRelative.setVisibility(View.GONE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Fetches history for the chosen range and, on success, replaces everything drawn for the
     * previous range.
     */
    private View.OnClickListener mDoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears every layer before the request. This also removes the vehicle marker added in
            // onMapReady and any building objects on their layer.
            mHistoryMap.removeAllMapObjectsFromAllLayers();
            showProgress(getActivity().getString(R.string.commonLoading));
            // Preset ranges are recomputed relative to the moment of the request, so a preset
            // chosen earlier still ends at the current minute. The custom position keeps the
            // picker values.
            setDates(mTimeIntervalSelectionSpinner.getSelectedItemPosition());
            AnalyticsLogger.getInstance().logEvent("History Screen", "Filter Date", Utils.getStringEn(getActivity(), spinnerEntries[mTimeIntervalSelectionSpinner.getSelectedItemPosition()]));
            // The request is keyed by the vehicle marker's id and the two dates as formatted by
            // Utils.convertDateToString. The callback can run after the fragment's UI is gone,
            // hence the isFragmentUIActive checks.
            Repository.instance().getHistoryData(mSelectedMapObject.getId(), Utils.convertDateToString(mStartDate), Utils.convertDateToString(mEndDate), new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String responseString) {
                    // Progress is hidden first, so every branch below dismisses it, including the
                    // failure branches.
                    hideProgress();
                    if (!isError && isFragmentUIActive()) {
                        HistoryResponse historyResponse = gson.fromJson(responseString, HistoryResponse.class);
                        // The previous result's lists and path are cleared only once a reply
                        // arrives without a transport error; on a transport error they stay as
                        // they were.
                        clearMap();
                        mPointList = historyResponse.getHistoryPoints().getPointList();
                        // The point list alone decides emptiness. With zero values the toast shows
                        // and mHistoryResponse keeps the earlier response.
                        if (mPointList.size() == 0) {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.vehicleHistoryNoDataFound), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mHistoryResponse = historyResponse;
                            // A server error inside a non-empty reply shows its mapped message and
                            // draws nothing new.
                            if (historyResponse.getError() == null) {
                                // Distance is rounded to whole units by the format pattern, e.g.
                                // 12.6 becomes 13, then the unit string from the settings is
                                // appended.
                                mDistanceText.setText(String.format("%.0f", mHistoryResponse.getHistoryPoints().getDistance()) + VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getDistanceUnitString());
                                mDistanceText.setVisibility(View.VISIBLE);
                                addObjectsToArray(historyResponse);
                                // With no drawable points there is nothing to play, so the play
                                // button is hidden and drawPolyLine is skipped.
                                if (mPlayerPoints.isEmpty()) {
                                    mPlayPauseButton.setVisibility(View.GONE);
                                } else {
                                    mPlayPauseButton.setVisibility(View.VISIBLE);
                                    drawPolyLine();
                                }
                                // The panel order leaves the map buttons and the save/grid bar
                                // visible and the time range and filter panels closed.
                                hideTimeIntervalPanel();
                                mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
                                hideFiltersPanel();
                            } else {
                                if (isFragmentUIActive()) {
                                    Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(historyResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } else {
                        if (isFragmentUIActive()) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.commonError9901), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });


        }
    };

    /**
     * Closes one panel per press in a fixed priority: time range, filters, grid, then save as
     * route. The time range panel counts only once a path exists, so before any data loads the
     * press falls through. Returning false lets the host handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (mTimeIntervalSelectionRelative.getVisibility() == View.VISIBLE && mPlayerPoints.size() > 0) {
            hideTimeIntervalPanel();
            return true;
        } else if (mFilterRelative.getVisibility() == View.VISIBLE) {
            hideFiltersPanel();
            return true;
        } else if (mGridView.getVisibility() == View.VISIBLE) {
            mGridView.setVisibility(View.GONE);
            mEditGridButtonsRelative.setVisibility(View.GONE);
            mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
            return true;
        } else if (mSaveAsRouteRelative.getVisibility() == View.VISIBLE) {
            hideSaveAsRoutePanel();
            return true;
        }
        return false;
    }

    /**
     * Hides the playback seek bar, stop button and distance text; the distance reappears after a
     * successful fetch or stop.
     */
    private void hideInfoPanels() {
        mSeekbar.setVisibility(View.GONE);
        mStopButton.setVisibility(View.GONE);
        mDistanceText.setVisibility(View.GONE);
    }

    /**
     * Opening the time range panel also ends playback and returns the car. On first open the point
     * lists are empty, so stopDeviceHistory touches neither historyCar nor the map, both still
     * null.
     */
    private void showTimeIntervalPanel() {
        mTimeIntervalSelectionRelative.setVisibility(View.VISIBLE);
        mSaveGridButtonsRelative.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
        mHistoryMapFunctionsRelative.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.VISIBLE);
        stopDeviceHistory();
    }

    /**
     * Restores the map controls and the save/grid bar and hides the fetch button that belongs to
     * the time range panel.
     */
    private void hideTimeIntervalPanel() {
        mTimeIntervalSelectionRelative.setVisibility(View.GONE);
        mHistoryMapFunctionsRelative.setVisibility(View.VISIBLE);
        mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
        mDoneButton.setVisibility(View.GONE);
    }

    /**
     * Returns to the map view from route saving: the save/grid bar and the base class back button
     * come back, and the route save and cancel buttons go.
     */
    private void hideSaveAsRoutePanel() {
        mSaveAsRouteRelative.setVisibility(View.GONE);
        mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mBackButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.GONE);
    }

    /**
     * Shows only the route form. The callers make the save and cancel buttons visible themselves.
     */
    private void showSaveAsRoutePanel() {
        mSaveAsRouteRelative.setVisibility(View.VISIBLE);
        mSaveGridButtonsRelative.setVisibility(View.GONE);
        mSaveButton.setVisibility(View.GONE);
    }

    /**
     * Like showTimeIntervalPanel, opening the filter panel stops playback and hides the other
     * control bars.
     */
    private void showFiltersPanel() {
        mFilterRelative.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mSaveGridButtonsRelative.setVisibility(View.GONE);
        mHistoryMapFunctionsRelative.setVisibility(View.GONE);
        mFilterDoneButton.setVisibility(View.VISIBLE);
        stopDeviceHistory();
    }

    /**
     * Closes the filter panel and brings back the map buttons and the save/grid bar; the filter
     * choices take effect only through mFilterDoneButtonClicked.
     */
    private void hideFiltersPanel() {
        mFilterRelative.setVisibility(View.GONE);
        mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
        mSaveButton.setVisibility(View.GONE);
        mHistoryMapFunctionsRelative.setVisibility(View.VISIBLE);
        mFilterDoneButton.setVisibility(View.GONE);
    }


    /**
     * Puts the map fragment into the historyMap container through the child fragment manager, so
     * the map fragment is tied to this fragment's lifecycle.
     */
    private void openMapFragment(Fragment fragment, String tag) {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.historyMap, fragment);
        transaction.commit();
    }

    /**
     * Creates the map fragment, the per-response lists and the vehicle marker, binds every view
     * and wires the listeners. It must finish before any helper or listener runs.
     */
    private void findControls(View view) {
        // Google Play services take precedence over Huawei services. When neither is available no
        // map fragment is attached and getMapAsync is not called.
        if (ServiceUtils.isGMSAvailable(getActivity())) {
            mHistoryMapView = GoogleSupportMapFragment.newInstance();
            openMapFragment(mHistoryMapView, "");
            ((GoogleSupportMapFragment) mHistoryMapView).getMapAsync(this);
        } else if (ServiceUtils.isHMSAvailable(getActivity())) {
            mHistoryMapView = HuaweiSupportMapFragment.newInstance();
            openMapFragment(mHistoryMapView, "");
            ((HuaweiSupportMapFragment) mHistoryMapView).getMapAsync(this);
        }

        // The lists are created before the panel helpers and listeners read them; onBackPressed
        // and stopDeviceHistory call size() on mPlayerPoints.
        mPlayerPoints = new ArrayList<>();
        mMovingPoints = new ArrayList<>();
        mStoppedPoints = new ArrayList<>();
        mMapPoints = new ArrayList<>();
        mAddedMapObjectList = new ArrayList<>();
        mRemovedMapObjectList = new ArrayList<>();
        mStoppedMapObjectList = new ArrayList<>();


        // The selected device must already be set in the repository; its node, position, course,
        // icon and label build the vehicle marker below.
        mSelectedArvDevice = Repository.instance().getSelectedDevice();

        // Keys are the radio button view ids, so mRadioButtonClicked can look a color up straight
        // from the clicked view.
        mColorHash.put(R.id.color_blue, "#5AC8FB");
        mColorHash.put(R.id.color_darkblue, "#007AFF");
        mColorHash.put(R.id.color_green, "#4CDA64");
        mColorHash.put(R.id.color_orange, "#FF9501");
        mColorHash.put(R.id.color_pink, "#FF2C55");
        mColorHash.put(R.id.color_gray, "#8F8E94");

        mSelectedMapObject = new ArvMapObject(mSelectedArvDevice.getNode());
        mSelectedMapObject.setLayer(Constants.VEHICLES_LAYER);
        mSelectedMapObject.setCoordinate(mSelectedArvDevice.getLatitude(), mSelectedArvDevice.getLongitude());
        mSelectedMapObject.setCourse(mSelectedArvDevice.getCourse());
        mSelectedMapObject.setImage(Repository.instance().getIconManager().createIconImage(mSelectedArvDevice));
        mSelectedMapObject.setTitle(mSelectedArvDevice.getLabel());

        mTimeIntervalSelectionRelative = view.findViewById(R.id.selected_vehicle_history_time_interval_relative);
        mTimeIntervalSelectionSpinner = view.findViewById(R.id.selected_vehicle_history_time_interval_spinner);
        mStartDateSelectionRelative = view.findViewById(R.id.selected_vehicle_history_startdate_relative);
        mStartDateSelectionButton = view.findViewById(R.id.selected_vehicle_history_startdate_btn);
        mStartTimeSelectionButton = view.findViewById(R.id.selected_vehicle_history_starttime_btn);
        mStartDateSelectionButton.setOnClickListener(mStartDateButtonClicked);
        mStartTimeSelectionButton.setOnClickListener(mStartTimeButtonClicked);
        mEndDateSelectionRelative = view.findViewById(R.id.selected_vehicle_history_enddate_relative);
        mEndDateSelectionButton = view.findViewById(R.id.selected_vehicle_history_enddate_btn);
        mEndTimeSelectionButton = view.findViewById(R.id.selected_vehicle_history_endtime_btn);
        mDoneButton = view.findViewById(R.id.done_button);
        mCancelButton = view.findViewById(R.id.selected_vehicle_history_cancel_btn);
        mSaveButton = view.findViewById(R.id.selected_vehicle_history_save_btn);
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        mPlayerInfoBoxRelative = view.findViewById(R.id.selected_vehicle_history_player_info_relative);
        mPlayerInfoBoxDateText = view.findViewById(R.id.selected_vehicle_history_player_info_date_text);
        mPlayerInfoBoxAddressText = view.findViewById(R.id.selected_vehicle_history_player_info_address_text);
        mPlayerInfoBoxSpeedText = view.findViewById(R.id.selected_vehicle_history_player_info_speed_value_text);
        TextView speedUnitText = view.findViewById(R.id.selected_vehicle_history_player_info_speed_unit_text);
        speedUnitText.setText(VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getSpeedUnitString());


        mGridView = view.findViewById(R.id.selected_vehicle_history_grid);
        mGridView.setDelegate(this);

        mHistoryMapFunctionsRelative = view.findViewById(R.id.selected_vehicle_history_map_buttons_relative);

        mTimeIntervalButton = view.findViewById(R.id.selected_vehicle_history_time_interval_btn);
        mFilterButton = view.findViewById(R.id.selected_vehicle_history_filter_btn);
        mPlayPauseButton = view.findViewById(R.id.selected_vehicle_history_play_pause_btn);
        mStopButton = view.findViewById(R.id.selected_vehicle_history_stop_btn);
        mBuildingsButton = view.findViewById(R.id.selected_vehicle_history_buildings_btn);
        mBuildingsButton.setOnClickListener(mBuildingsButtonOnClicked);
        mSeekbar = view.findViewById(R.id.selected_vehicle_history_seekbar);
        mDistanceText = view.findViewById(R.id.selected_vehicle_history_distance_text);
        // With a maximum of 1000, the seek bar formula in mSeekbarChanged gives step delays from
        // 1010 ms at the left end down to 10 ms at the right end.
        mSeekbar.setMax(1000);
        mSeekbar.setOnSeekBarChangeListener(mSeekbarChanged);
        mStopButton.setOnClickListener(mStopButtonOnClicked);
        mPlayPauseButton.setOnClickListener(mPlayPauseButtonClicked);
        mTimeIntervalButton.setOnClickListener(mTimeIntervalButtonClicked);
        mFilterButton.setOnClickListener(mFilterButtonClicked);

        mSaveGridButtonsRelative = view.findViewById(R.id.selected_vehicle_history_save_grid_btn_relative);
        mHistoryGridButton = view.findViewById(R.id.selected_vehicle_history_grid_button);
        mSaveAsRouteButton = view.findViewById(R.id.selected_vehicle_history_save_button);
        mSaveAsRouteButton.setOnClickListener(mSaveAsRouteButtonClicked);
        mHistoryGridButton.setOnClickListener(mHistoryGridButtonClicked);

        mHistoryBox = view.findViewById(R.id.selected_vehicle_historybox);
        mHistoryBoxDateText = mHistoryBox.findViewById(R.id.historybox_date_text);
        mHistoryBoxAdressText = mHistoryBox.findViewById(R.id.historybox_adress_text);
        mHistoryBoxSpeedText = mHistoryBox.findViewById(R.id.historybox_speed_value_text);
        speedUnitText = (TextView) mHistoryBox.findViewById(R.id.historybox_speed_unit_text);
        speedUnitText.setText(VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getSpeedUnitString());

        mEditGridButtonsRelative = view.findViewById(R.id.selected_vehicle_history_grid_edit_btn_relative);
        mEditGridButton = view.findViewById(R.id.selected_vehicle_history_edit_grid_button);
        mCloseGridButton = view.findViewById(R.id.selected_vehicle_history_close_grid_button);
        mEditSaveButton = view.findViewById(R.id.selected_vehicle_history_edit_save_btn);
        mEditCancelButton = view.findViewById(R.id.selected_vehicle_history_edit_cancel_btn);
        mEditSaveButton.setOnClickListener(mEditSaveCancelButtonClicked);
        mEditCancelButton.setOnClickListener(mEditSaveCancelButtonClicked);
        mEditGridButton.setOnClickListener(mEditGridButtonClicked);
        mCloseGridButton.setOnClickListener(mCloseGridButtonClicked);

        mSaveAsRouteRelative = view.findViewById(R.id.selected_vehicle_history_save_as_route_relative);
        mBlueRadioButton = view.findViewById(R.id.color_blue);
        mDarkBlueRadioButton = view.findViewById(R.id.color_darkblue);
        mOrangeRadioButton = view.findViewById(R.id.color_orange);
        mGreenRadioButton = view.findViewById(R.id.color_green);
        mPinkRadioButton = view.findViewById(R.id.color_pink);
        mGrayRadioButton = view.findViewById(R.id.color_gray);


        mBlueRadioButton.setOnClickListener(mRadioButtonClicked);
        mDarkBlueRadioButton.setOnClickListener(mRadioButtonClicked);
        mOrangeRadioButton.setOnClickListener(mRadioButtonClicked);
        mGreenRadioButton.setOnClickListener(mRadioButtonClicked);
        mPinkRadioButton.setOnClickListener(mRadioButtonClicked);
        mGrayRadioButton.setOnClickListener(mRadioButtonClicked);

        mRouteNameEdittext = view.findViewById(R.id.selected_vehicle_history_routename_edittext);
        mRouteToleranceEdittext = view.findViewById(R.id.selected_vehicle_history_tolerance_edittext);
        mRouteThicknessSpinner = view.findViewById(R.id.selected_vehicle_history_thickness_spinner);
        // Route line widths 1 to 7; the save handler parses the selected string back into an int.
        String[] thicknessValues = {"1", "2", "3", "4", "5", "6", "7"};
        ArrayAdapter<String> thicknessSpinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, thicknessValues);
        thicknessSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRouteThicknessSpinner.setAdapter(thicknessSpinnerAdapter);

        mDoneButton.setOnClickListener(mDoneButtonClicked);
        mCancelButton.setOnClickListener(mCancelButtonClicked);
        mEndDateSelectionButton.setOnClickListener(mEndDateButtonClicked);
        mEndTimeSelectionButton.setOnClickListener(mEndTimeButtonClicked);


        // The adapter's row order follows spinnerEntries, which is the order setDates switches on.
        SelectedVehicleHistorySpinnerAdapter vehicleHistorySpinnerAdapter = new SelectedVehicleHistorySpinnerAdapter(getActivity(), R.layout.row_selected_vehicle_spinner_item, spinnerEntries);
        mTimeIntervalSelectionSpinner.setAdapter(vehicleHistorySpinnerAdapter);
        mTimeIntervalSelectionSpinner.setOnItemSelectedListener(mSpinnerItemSelected);

        mFilterRelative = view.findViewById(R.id.selected_vehicle_history_filter_relative);
        mFilterDoneButton = view.findViewById(R.id.filter_done_button);
        mFilterDoneButton.setOnClickListener(mFilterDoneButtonClicked);
        mFilterRecyclerView = view.findViewById(R.id.selected_vehicle_history_filter_recycler);
        // The filter adapter decides which markers arrangeMapPoints shows: its moving flag, its
        // stopped flag and its selected alarm types.
        mFilterAdapter = new SelectedVehicleHistoryFilterAdapter(getActivity(), mAlarmHash);
        mFilterRecyclerView.setAdapter(mFilterAdapter);
        mFilterRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFilterRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        // Start with nothing applied, so the first arrangeMapPoints call after a fetch adds
        // whatever the filter currently selects.
        mIsMovingSelectedOld = false;
        mIsStoppedSelectedOld = false;
        mSelectedAlarmsOld = new ArrayList<>();

        mBuildingsMapObjectList = new ArrayList<>();

    }


    /**
     * Adds the vehicle's current-position marker and centers the map on it at zoom 15 without
     * animation; called once the map is ready.
     */
    private void addSelectedMapObjectToMap() {
        ArvLocation selectedDeviceLocation = new ArvLocation();
        selectedDeviceLocation.setCoordinate(mSelectedMapObject.getLatitude(), mSelectedMapObject.getLongitude());
        mHistoryMap.addMapObject(mSelectedMapObject, MARKERS_LAYER);
        mHistoryMap.setMapCenter(selectedDeviceLocation, 15, false);
    }

    /**
     * Opens a date picker for the range start. The picked day replaces mStartDate at midnight, so
     * picking a date after a time resets the time to 00:00.
     */
    private View.OnClickListener mStartDateButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerFragment dateFragment = new DatePickerFragment();
            dateFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    // Date's year argument counts from 1900, hence the subtraction; month is
                    // zero-based, as the picker delivers it.
                    mStartDate = new Date(year - 1900, month, dayOfMonth);
                    mStartDateSelectionButton.setText(Utils.convertDateToStringWithMonthName(mStartDate));
                }
            });
            dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");

        }
    };
    /**
     * Changes hour and minute on the existing start Date and leaves its day and seconds as they
     * were. The Date must already exist, which the spinner's first selection ensures.
     */
    private View.OnClickListener mStartTimeButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimePickerFragment timeFragment = new TimePickerFragment();
            timeFragment.setTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    mStartDate.setHours(hourOfDay);
                    mStartDate.setMinutes(minute);
                    mStartTimeSelectionButton.setText(Utils.convertDateToStringToTime(mStartDate));
                }
            });
            timeFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    };
    /**
     * Same as the start date picker, but for the end of the range, again resetting the time to
     * midnight.
     */
    private View.OnClickListener mEndDateButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DatePickerFragment dateFragment = new DatePickerFragment();
            dateFragment.setDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                    mEndDate = new Date(year - 1900, month, dayOfMonth);
                    mEndDateSelectionButton.setText(Utils.convertDateToStringWithMonthName(mEndDate));
                }
            });
            dateFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }
    };
    /**
     * Same as the start time picker, but for the end Date.
     */
    private View.OnClickListener mEndTimeButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TimePickerFragment timeFragment = new TimePickerFragment();
            timeFragment.setTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    mEndDate.setHours(hourOfDay);
                    mEndDate.setMinutes(minute);
                    mEndTimeSelectionButton.setText(Utils.convertDateToStringToTime(mEndDate));
                }
            });
            timeFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
        }
    };


    /**
     * Turns a spinner position into mStartDate and mEndDate, counted from the current local time.
     * The parameter is a row position, not a string resource id.
     */
    private void setDates(int timeIntervalSelectionStringId) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 1900;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // Presets rely on Date's deprecated constructor normalising out-of-range fields. At 00:20,
        // a three-hour preset passes hour -3, which becomes 21:20 on the previous day; day - 1 on
        // the first of a month rolls back into the previous month.
        switch (timeIntervalSelectionStringId) {
            case 0:
                //"Last One Hour"
                mStartDate = new Date(year, month, day, hour - 1, min);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 1:
                //"Last Three Hour"
                mStartDate = new Date(year, month, day, hour - 3, min);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 2:
                //"Last Five Hour"
                mStartDate = new Date(year, month, day, hour - 5, min);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 3:
                //"Last Ten Hour"
                mStartDate = new Date(year, month, day, hour - 10, min);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 4:
                //"Today"
                mStartDate = new Date(year, month, day, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            // Yesterday ends at 23:59:59, the only preset that sets seconds. Every other end is
            // the current minute with zero seconds.
            case 5:
                //"Yesterday"
                mStartDate = new Date(year, month, day - 1, 0, 0);
                mEndDate = new Date(year, month, day - 1, 23, 59, 59);
                break;
            case 6:
                //"Yesterday And Today"
                mStartDate = new Date(year, month, day - 1, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            // Day-count presets start at midnight N days back. Three days therefore spans three
            // full days plus today so far.
            case 7:
                //"Last Three Days"
                mStartDate = new Date(year, month, day - 3, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 8:
                //"Last Four Days"
                mStartDate = new Date(year, month, day - 4, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 9:
                //"Last five Days"
                mStartDate = new Date(year, month, day - 5, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            case 10:
                //"Last six Days"
                mStartDate = new Date(year, month, day - 6, 0, 0);
                mEndDate = new Date(year, month, day, hour, min);
                break;
            // The custom range position lands here and keeps the dates set by the pickers.
            default:
                break;
        }
    }

    /**
     * Returns the default zone's offset in milliseconds at that instant, daylight saving included;
     * a zone three hours ahead gives 10,800,000.
     */
    private int getCurrentTimezoneOffset(Date dateTime) {
        TimeZone tz = TimeZone.getDefault();
        return tz.getOffset(dateTime.getTime());
    }

    /**
     * Empties every per-response list before a new result is parsed. The path and POLYLINE_LAYER
     * objects are taken off the map only when a path was drawn before.
     */
    public void clearMap() {
        mPlayerPoints.clear();
        mMovingPoints.clear();
        mStoppedPoints.clear();
        mAlarmHash.clear();
        mHeaderItems.clear();
        mMapObjectsHash.clear();
        mPointList.clear();
        if (mArvPolyline != null) {
            mHistoryMap.removePolyline(mArvPolyline);
            mHistoryMap.removeAllMapObjectsFromLayer(POLYLINE_LAYER);
        }
        mMapPoints.clear();
    }

    /**
     * Splits one response into the drawing, playback, stop and alarm lists and sets the filter
     * adapter's data. It then prepares the grid columns and icons and builds the grid on a
     * background thread. It expects clearMap to have run first.
     */
    private void addObjectsToArray(HistoryResponse historyResponse) {

        HistoryData oldHistoryData = null;
        for (HistoryData currHistoryData : historyResponse.getData()) {
            // Shifts each timestamp in place by the device zone's offset at that instant, so later
            // reads of these records see the shifted time.
            currHistoryData.setDateTime(new Date(currHistoryData.getDateTime().getTime() + getCurrentTimezoneOffset((currHistoryData.getDateTime()))));
            // The moving and standing flags are tested independently, so one record can enter both
            // lists.
            if (currHistoryData.getIsMoving()) {
                mMovingPoints.add(currHistoryData);
            }
            if (currHistoryData.getIsStanding()) {
                mStoppedPoints.add(currHistoryData);
            }
            // A drawable point needs both coordinates, must not sit at exactly (0, 0), and must
            // differ from the previous record's position. For positions A, A, B only B is kept:
            // the first record has no predecessor and the second repeats it.
            if (currHistoryData.getLatitude() != null && currHistoryData.getLongitude() != null) {
                if (currHistoryData.getLatitude() != 0 || currHistoryData.getLongitude() != 0) {
                    if (oldHistoryData != null) {
                        if (!currHistoryData.getLatitude().equals(oldHistoryData.getLatitude()) || !currHistoryData.getLongitude().equals(oldHistoryData.getLongitude())) {
                            mPlayerPoints.add(currHistoryData);
                        }
                    }
                }
            }
            // Only packet types that the settings classify as alarms are grouped; other
            // alarm-flagged records are skipped here.
            if (currHistoryData.getIsAlarm()) {
                String currAlarmType = currHistoryData.getPktType();
                if (VelbevexWorld.getInstance().mSettings.isAlarm(currAlarmType)) {
                    if (!mAlarmHash.containsKey(currAlarmType)) {
                        mAlarmHash.put(currAlarmType, new ArrayList<HistoryData>());
                    }
                    mAlarmHash.get(currAlarmType).add(currHistoryData);
                }
            }
            oldHistoryData = currHistoryData;

        }
        // Lets the filter list show the alarm types found in this response.
        mFilterAdapter.reloadData(mAlarmHash);
        // A saved column layout wins; null means none was saved and the default columns are built.
        String mGridColumnString = Repository.instance().getLocalDBManager().getSelectedVehicleHistoryGridColumns();
        if (mGridColumnString == null) {
            Resources r = getActivity().getResources();
            mHeaderItems.add(new GridHeaderItem("alarmImageResource", getActivity().getString(R.string.vehicleHistoryGridTitleState), GridItemViewType.ImageView, (int) r.getDimension(R.dimen.grid_icon_width), true));
            mHeaderItems.add(new GridHeaderItem("node", getActivity().getString(R.string.gridViewPageDeviceId), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_node_width), true));
            mHeaderItems.add(new GridHeaderItem("address", getActivity().getString(R.string.vehicleHistoryGridTitleAddress), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_address_width), true));
            mHeaderItems.add(new GridHeaderItem("dateTime", getActivity().getString(R.string.vehicleHistoryGridTitleDate), GridItemViewType.DateTimeView, (int) r.getDimension(R.dimen.grid_textview_date_width), true));
            mHeaderItems.add(new GridHeaderItem("speed", getActivity().getString(R.string.vehicleHistoryGridTitleSpeed), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("odometer", getActivity().getString(R.string.vehicleHistoryGridTitleOdometer), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("temperature", getActivity().getString(R.string.vehicleHistoryGridTitleTemperature), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("latitude", getActivity().getString(R.string.vehicleHistoryGridTitleLatitude), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("longitude", getActivity().getString(R.string.vehicleHistoryGridTitleLongitude), GridItemViewType.TextView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("idling", getActivity().getString(R.string.vehicleHistoryGridTitleIdling), GridItemViewType.DurationView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("standStill", getActivity().getString(R.string.vehicleHistoryGridTitleStandStill), GridItemViewType.DurationView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
            mHeaderItems.add(new GridHeaderItem("ignitionTime", getActivity().getString(R.string.vehicleHistoryGridTitleIgnitionTime), GridItemViewType.DurationView, (int) r.getDimension(R.dimen.grid_textview_speed_width), true));
        } else {
            // Replaces mHeaderItems with the saved layout's list, so later column saves serialize
            // this new list.
            Gson gson = new GsonBuilder().create();
            mHeaderItems = gson.fromJson(mGridColumnString, new TypeToken<ArrayList<GridHeaderItem>>() {
            }.getType());
        }
        // Gives every record an icon for the grid's state column, which reads alarmImageResource.
        ArrayList<String> visitedPktType = new ArrayList<>();
        for (HistoryData item : historyResponse.getData()) {
            // MARK records get the moving or stopped state icon from their moving flag.
            if (item.getPktType().equals("MARK")) {
                if (item.getIsMoving()) {
                    item.setAlarmImageResource(R.drawable.state_ic_moving);
                } else {
                    item.setAlarmImageResource(R.drawable.state_ic_stopped);
                }
            } else {
                int state_ic_moving_stop = R.drawable.state_ic_moving;
                int image = Utils.getAlarmIcon(item.getPktType());
                // For a type with no dedicated icon, getAlarmIcon returns the generic exclamation
                // image. Only the first record of each such type gets the speed-based state icon,
                // and its type is noted for the report below. Later records of that type keep the
                // generic icon.
                if (image == R.drawable.alarmexclamationwhite && !visitedPktType.contains(item.getPktType())) {
                    visitedPktType.add(item.getPktType());
                    state_ic_moving_stop = (item.speed > 0) ? R.drawable.state_ic_moving : R.drawable.state_ic_stopped;
                } else {
                    state_ic_moving_stop = image;
                }
                item.setAlarmImageResource(state_ic_moving_stop);
            }
        }

        // Report packet types that have no dedicated alarm icon
        if (visitedPktType.size() > 0) {
            String message = "NotFoundPKTTypes: " + visitedPktType.toString();
            Throwable throwable = new Throwable(message);
            FirebaseCrashlytics.getInstance().recordException(throwable);
        }
        // Blocks the grid button until the background work below completes.
        isGridReady = false;
        // Column widths need a reflection pass over every record, so they are computed off the UI
        // thread; only the grid update is posted back to the UI thread.
        Runnable runnable = () -> {
            setGridColumnWidth(historyResponse.getData());
            if (isFragmentUIActive() && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> {
                    // A grid with no scroll view yet is being filled for the first time and gets
                    // the headers. Afterwards refreshData swaps only the rows and keeps the
                    // columns already built.
                    if (mGridView.getScrollView() == null) {
                        mGridView.setValues(mHeaderItems, historyResponse.getData());
                    } else {
                        mGridView.refreshData(historyResponse.getData());
                    }
                });
            }
            // Set even when the fragment went away and the UI update was skipped.
            isGridReady = true;
        };
        new Thread(runnable).start();
    }

    /**
     * Sizes each column to the widest text among its title and its values, measured by
     * Utils.textWidth. It stops early when the fragment's UI is no longer active.
     */
    private void setGridColumnWidth(ArrayList<HistoryData> items) {
        try {
            for (GridHeaderItem header : mHeaderItems) {
                header.setWidth(Utils.textWidth(header.getValue()));
                for (HistoryData item : items) {
                    Class<?> clazz = item.getClass();
                    // Column keys must name fields declared directly on the record's class,
                    // because getDeclaredField does not search superclasses. Any exception ends
                    // the whole pass through the catch below, leaving later columns unsized.
                    Field field = clazz.getDeclaredField(header.getKey());
                    Object object = field.get(item);
                    // The state column holds a drawable resource id, not displayed text, so its
                    // values do not widen it.
                    if (object != null && !header.getKey().equals("alarmImageResource")) {
                        header.setWidth(Math.max(header.getWidth(), Utils.textWidth(String.valueOf(object))));
                    }
                    field.setAccessible(true);
                }
                // Checked after each column, so a closed screen stops the loop within one column's
                // worth of records.
                if (!isFragmentUIActive()) {
                    return;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the path through mPlayerPoints with start and finish flags, the info box carrier and
     * the playback car, fits the camera to the path, then applies the filter state. It needs a
     * ready map and at least one drawable point.
     */
    private void drawPolyLine() {
        mLastIndex = 0;
        if (mPlayerPoints.size() == 0) {
            return;
        }
        // mMapPoints was emptied by clearMap, so it now mirrors only this response's drawable
        // points.
        for (int i = 0; i < mPlayerPoints.size(); i++) {
            mMapPoints.add(new ArvLocation(mPlayerPoints.get(i).getLatitude(), mPlayerPoints.get(i).getLongitude()));
        }
        // Resetting the applied state makes arrangeMapPoints treat the current filter as new and
        // add the path and stop markers if they are selected.
        mIsMovingSelectedOld = false;
        mIsStoppedSelectedOld = false;
        mArvPolyline = new ArvPolyline();
        mArvPolyline.setPoints(mMapPoints);
        mArvPolyline.setColor(Color.parseColor("#CC0F53A6"));
        // pxToDp divides by screen density, so on a density of 2.0 the width passed is 10.
        mArvPolyline.setWidth(pxToDp(20));

        ArvMapObject startFlag = new ArvMapObject();
        startFlag.setCoordinate(mPlayerPoints.get(0).getLatitude(), mPlayerPoints.get(0).getLongitude());
        startFlag.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_flag_start));
        startFlag.setAnchor(0, 1);

        ArvMapObject stopFlag = new ArvMapObject();
        stopFlag.setCoordinate(mPlayerPoints.get(mPlayerPoints.size() - 1).getLatitude(), mPlayerPoints.get(mPlayerPoints.size() - 1).getLongitude());
        stopFlag.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_flag_finish));
        stopFlag.setAnchor(0, 1);


        // An invisible marker that carries the history info box; showInfoWindowForHistoryData
        // moves it to a record and opens its window.
        mTransparentMapObject = new ArvMapObject();
        mTransparentMapObject.setCoordinate(mPlayerPoints.get(0).getLatitude(), mPlayerPoints.get(0).getLongitude());
        mTransparentMapObject.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.transparent_mapobject));
        mTransparentMapObject.setInfoView(mHistoryBox);

        historyCar = new ArvMapObject();
        historyCar.setCoordinate(mPlayerPoints.get(0).getLatitude(), mPlayerPoints.get(0).getLongitude());
        historyCar.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.history_car));
        historyCar.setCourse(mPlayerPoints.get(0).getCourse());
        historyCar.setAnchor(0.5f, 0.5f);
        // A high z-index keeps the playback car drawn above the flags and markers.
        historyCar.setZIndexOfIcon(100);


        mHistoryMap.addMapObject(startFlag, POLYLINE_LAYER);
        mHistoryMap.addMapObject(stopFlag, POLYLINE_LAYER);
        mHistoryMap.addMapObject(mTransparentMapObject, POLYLINE_LAYER);
        mHistoryMap.addMapObject(historyCar, POLYLINE_LAYER);

        // Flat is set after the car joins the map, on the object the map now holds.
        historyCar.setFlat(true);

        mHistoryMap.fitToScreen(mMapPoints);
        // The camera fits the path before the filter adds or removes the path and markers.
        arrangeMapPoints();
    }

    /**
     * Integer division truncates; with 20 px at a density of 3.0 the result is 6.
     */
    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Makes the map match the filter adapter by comparing its state with what was last applied, so
     * only changes are drawn. drawPolyLine resets that state, and each filter Done press applies
     * the changes.
     */
    private void arrangeMapPoints() {
        // The moving filter controls only the path line; the flags and car stay on the map.
        if (mFilterAdapter.getIsMovingSelected() != mIsMovingSelectedOld) {
            if (mFilterAdapter.getIsMovingSelected()) {
                mHistoryMap.addPolyline(mArvPolyline);
            } else {
                mHistoryMap.removePolyline(mArvPolyline);
            }
            mIsMovingSelectedOld = mFilterAdapter.getIsMovingSelected();
        }
        // Stop markers are rebuilt from mStoppedPoints each time the filter is turned on and
        // removed as a list when it is turned off.
        if (mFilterAdapter.getIsStoppedSelected() != mIsStoppedSelectedOld) {

            if (mFilterAdapter.getIsStoppedSelected()) {
                mStoppedMapObjectList.clear();
                for (int i = 0; i < mStoppedPoints.size(); i++) {
                    // Each marker's id comes from its record, and mMapObjectsHash links the marker
                    // back to that record for selection.
                    ArvMapObject tmpMapObject = new ArvMapObject(mStoppedPoints.get(i).getObjectId());
                    tmpMapObject.setCoordinate(mStoppedPoints.get(i).getLatitude(), mStoppedPoints.get(i).getLongitude());
                    tmpMapObject.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.state_ic_stopped));
                    mMapObjectsHash.put(tmpMapObject, mStoppedPoints.get(i));
                    mStoppedMapObjectList.add(tmpMapObject);
                }
                mHistoryMap.addMapObjects(mStoppedMapObjectList, MARKERS_LAYER);
            } else {
                mHistoryMap.removeMapObjects(mStoppedMapObjectList, MARKERS_LAYER);
            }
            mIsStoppedSelectedOld = mFilterAdapter.getIsStoppedSelected();
        }
        // Alarm types are compared as sets. With [A, B] applied before and [B, C] selected now, C
        // is added, A is removed and B stays.
        ArrayList<String> currentSelection = mFilterAdapter.getSelectedAlarms();
        ArrayList<String> addedAlarmList = new ArrayList<>();
        ArrayList<String> removedAlarmList = new ArrayList<>();
        for (String tmpStr : currentSelection) {
            if (!mSelectedAlarmsOld.contains(tmpStr)) {
                addedAlarmList.add(tmpStr);
            }
        }
        for (String tmpStr : mSelectedAlarmsOld) {
            if (!currentSelection.contains(tmpStr)) {
                removedAlarmList.add(tmpStr);
            }
        }
        mAddedMapObjectList.clear();
        for (String s : addedAlarmList) {
            // Each added alarm type must be a key of mAlarmHash, or get returns null and the loop
            // cannot iterate it.
            for (HistoryData tmpHistoryData : mAlarmHash.get(s)) {
                ArvMapObject tmpMapObject = new ArvMapObject(tmpHistoryData.getObjectId());
                // A record without coordinates still becomes a marker, just without a coordinate
                // set.
                if (tmpHistoryData.getLatitude() != null && tmpHistoryData.getLongitude() != null) {
                    tmpMapObject.setCoordinate(tmpHistoryData.getLatitude(), tmpHistoryData.getLongitude());
                }
                tmpMapObject.setImage(BitmapFactory.decodeResource(getActivity().getResources(), Utils.getAlarmIcon(s)));
                mMapObjectsHash.put(tmpMapObject, tmpHistoryData);
                mAddedMapObjectList.add(tmpMapObject);
            }
        }
        mHistoryMap.addMapObjects(mAddedMapObjectList, MARKERS_LAYER);
        mRemovedMapObjectList.clear();
        for (String s : removedAlarmList) {
            for (HistoryData tmpHistoryData : mAlarmHash.get(s)) {
                // Removal finds each marker on the map by its record's object id, so the removed
                // markers are the ones the map holds.
                mMapObjectsHash.remove(mHistoryMap.getMapObjectById(tmpHistoryData.getObjectId()));
                mRemovedMapObjectList.add(mHistoryMap.getMapObjectById(tmpHistoryData.getObjectId()));
            }
        }
        mHistoryMap.removeMapObjects(mRemovedMapObjectList, MARKERS_LAYER);
        // Records the current selection as applied for the next comparison.
        mSelectedAlarmsOld.clear();
        mSelectedAlarmsOld.addAll(currentSelection);

    }

    /**
     * Sends the fetched path as a named route with the chosen color, optional tolerance, width and
     * the response's distance.
     */
    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgress(getActivity().getString(R.string.commonLoading));
            // Splits the color into channels; for 0xFF123456 this gives red 0x12, green 0x34 and
            // blue 0x56, and the alpha byte is dropped.
            int selectedColorInt = Color.parseColor(mSelectedColor);
            int red = (selectedColorInt >> 16) & 0xFF;
            int green = (selectedColorInt >> 8) & 0xFF;
            int blue = (selectedColorInt >> 0) & 0xFF;
            Route route = new Route();
            route.setRouteName(mRouteNameEdittext.getText().toString());
            // Tolerance is set only when the field has text. Integer.parseInt throws
            // NumberFormatException for text that is not a whole number.
            if (mRouteToleranceEdittext.getText() != null && mRouteToleranceEdittext.getText().toString().length() > 0) {
                route.setTolerance(Integer.parseInt(mRouteToleranceEdittext.getText().toString()));
            }
            // The thickness spinner holds the strings 1 to 7, parsed back into the route width.
            route.setWidth(Integer.parseInt((String) mRouteThicknessSpinner.getSelectedItem()));
            route.setRed(red);
            route.setGreen(green);
            route.setBlue(blue);
            route.setCoordinates(mPointList);
            // The distance is truncated to an int, so 12.9 is sent as 12.
            route.setDistance(mHistoryResponse.getHistoryPoints().getDistance().intValue());
            Repository.instance().saveAsRoute(route, new WebRequestManagerCallback() {
                @Override
                public void call(boolean isError, String responseString) {
                    if (!isError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        ArvResponse saveAsRouteResponse = gson.fromJson(responseString, ArvResponse.class);
                        // On success, onBackPressed closes the topmost open panel, normally the
                        // save as route panel.
                        if (saveAsRouteResponse.getError() == null) {
                            if (isFragmentUIActive()) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.routeSaveSucceeded), Toast.LENGTH_SHORT).show();
                            }
                            hideKeyboard(getActivity());
                            onBackPressed();
                        } else if (isFragmentUIActive()) {
                            if (saveAsRouteResponse.getError().getCode() == ERROR_CODE_ROUTE_NAME_EXISTS) {
                                Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(saveAsRouteResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(saveAsRouteResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Runs for both success and error replies once the body is parsed.
                    hideProgress();
                }
            });
            AnalyticsLogger.getInstance().logEvent("History Screen", "Save history clicked");
        }
    };

    /**
     * Leaves the route form without saving and brings back the save/grid bar and the back button.
     */
    private View.OnClickListener mCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mSaveAsRouteRelative.setVisibility(View.GONE);
            mCancelButton.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.GONE);
            mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Stores the grid layout as JSON in the local database, so the next fetch builds the grid from
     * it instead of the default columns.
     */
    @Override
    public void onGridViewColumnsSaved() {
        Gson gson = new GsonBuilder().create();
        String gridViewColumnsString = gson.toJson(mHeaderItems, new TypeToken<ArrayList<GridHeaderItem>>() {
        }.getType());
        Repository.instance().getLocalDBManager().setSelectedVehicleHistoryGridColumns(gridViewColumnsString);
    }

    /**
     * One handler serves both buttons: endEditing gets true for the save button and false for
     * cancel. Either way the edit controls are hidden and the grid buttons return.
     */
    private View.OnClickListener mEditSaveCancelButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mGridView.endEditing(view.getId() == R.id.selected_vehicle_history_edit_save_btn ? true : false);
            mEditGridButtonsRelative.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.VISIBLE);
            mEditSaveButton.setVisibility(View.GONE);
            mEditCancelButton.setVisibility(View.GONE);
        }
    };

    /**
     * Puts the grid into edit mode and hides the back button and grid buttons while only save and
     * cancel are visible.
     */
    private View.OnClickListener mEditGridButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mGridView.startEditing();
            mBackButton.setVisibility(View.INVISIBLE);
            mEditGridButtonsRelative.setVisibility(View.INVISIBLE);
            mEditSaveButton.setVisibility(View.VISIBLE);
            mEditCancelButton.setVisibility(View.VISIBLE);
            AnalyticsLogger.getInstance().logEvent("Lists Screen", "Data table clicked", "On history");
        }
    };

    /**
     * Closes the grid and restores the save/grid bar, the same steps as the grid branch of
     * onBackPressed.
     */
    private View.OnClickListener mCloseGridButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mGridView.setVisibility(View.GONE);
            mEditGridButtonsRelative.setVisibility(View.GONE);
            mSaveGridButtonsRelative.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Opens the grid only after the background build has finished; otherwise a short loading toast
     * is shown.
     */
    private View.OnClickListener mHistoryGridButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isGridReady) {
                mGridView.setVisibility(View.VISIBLE);
                mEditGridButtonsRelative.setVisibility(View.VISIBLE);
                mSaveGridButtonsRelative.setVisibility(View.GONE);
                AnalyticsLogger.getInstance().logEvent("History Screen", "History data table clicked");
            } else {
                Toast.makeText(getContext(), getString(R.string.commonLoading), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Recolors the drawn path at once and remembers the color for saving. It needs mArvPolyline,
     * which exists only after a path has been drawn.
     */
    private View.OnClickListener mRadioButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mArvPolyline.setColor(Color.parseColor(mColorHash.get(view.getId())));
            mSelectedColor = mColorHash.get(view.getId());
        }
    };


    private SeekBar.OnSeekBarChangeListener mSeekbarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Higher progress means shorter delays: progress 0 gives 1010 ms and progress 1000
            // gives 10 ms. A change applies from the next scheduled step.
            TIMER_INTERVAL = mSeekbar.getMax() - progress + 10;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Toggles playback. Play starts a new timer chain from mLastIndex; pause cancels the chain but
     * keeps mLastIndex, so the next play resumes at the same record.
     */
    private View.OnClickListener mPlayPauseButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isPlaying == false) {
                mPlayerInfoBoxRelative.setVisibility(View.VISIBLE);
                mDistanceText.setVisibility(View.INVISIBLE);
                mPlayPauseButton.setImageResource(R.drawable.ic_pause);
                historyCar.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.history_car));
                mStopButton.setVisibility(View.VISIBLE);
                mSeekbar.setVisibility(View.VISIBLE);
                mTimer = new Timer();
                // The first step waits one full interval, then each step schedules the next.
                mTimer.schedule(createTimerTask(), TIMER_INTERVAL);
                AnalyticsLogger.getInstance().logEvent("History Screen", "History play clicked");
            } else {
                mPlayPauseButton.setImageResource(R.drawable.ic_play);
                historyCar.setImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.history_car_paused));
                // Cancel also makes the running chain's next schedule call fail, which ends it.
                mTimer.cancel();
                mTimer.purge();
            }
            // The flag flips after either branch, so it reflects the state the button now shows.
            isPlaying = !isPlaying;
        }
    };

    /**
     * Opens the filter panel, which also stops playback.
     */
    private View.OnClickListener mFilterButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showFiltersPanel();
            AnalyticsLogger.getInstance().logEvent("History Screen", "Filter clicked");
        }
    };

    /**
     * Reopens the time range panel. Unlike showTimeIntervalPanel, it leaves playback running and
     * does not touch the route save button.
     */
    private View.OnClickListener mTimeIntervalButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mTimeIntervalSelectionRelative.setVisibility(View.VISIBLE);
            mDoneButton.setVisibility(View.VISIBLE);
            mSaveGridButtonsRelative.setVisibility(View.GONE);
            mHistoryMapFunctionsRelative.setVisibility(View.GONE);
            AnalyticsLogger.getInstance().logEvent("History Screen", "Refresh time clicked");

        }
    };

    /**
     * Ends playback and returns the car to the start.
     */
    private View.OnClickListener mStopButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            stopDeviceHistory();
        }
    };

    /**
     * Applies the filter changes to the map before closing the panel.
     */
    private View.OnClickListener mFilterDoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            arrangeMapPoints();
            hideFiltersPanel();
        }
    };

    /**
     * Opens the route form. The time range panel is closed first, and the back button is hidden so
     * only save and cancel lead out.
     */
    private View.OnClickListener mSaveAsRouteButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSaveAsRoutePanel();
            hideTimeIntervalPanel();
            mCancelButton.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveGridButtonsRelative.setVisibility(View.GONE);
            mBackButton.setVisibility(View.GONE);
            AnalyticsLogger.getInstance().logEvent("History Screen", "Save as route clicked");
        }
    };

    /**
     * Toggles building outlines and markers on their own layer, using the buildings the shared
     * world object holds.
     */
    private View.OnClickListener mBuildingsButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showProgress(getActivity().getString(R.string.commonLoading));

            if (mIsBuildingShown) {
                hideBuildings();
            } else {
                List<ArvBuilding> buildings = VelbevexWorld.getInstance().getBuildings();
                ArrayList<ArvMapObject> mapObjectList = new ArrayList<>();
                for (ArvBuilding tmpBuilding : buildings) {
                    // A building without polygon text gets a map object with an info view. One
                    // with polygon text gets its polygon drawn on the map as well.
                    if (tmpBuilding.getPolygonString() == null || tmpBuilding.getPolygonString().length() == 0) {
                        Utils.updateMapObjectOfBuilding(tmpBuilding, Repository.instance().getBuildingInfoView());
                    } else {
                        Utils.updateMapObjectOfBuildingWithoutInfoView(tmpBuilding);
                        mHistoryMap.addPolygon(((ArvMapObject) tmpBuilding.getMapObject()).getPolygon());
                    }
                    mapObjectList.add((ArvMapObject) tmpBuilding.getMapObject());
                }
                // Clearing the layer first keeps repeated shows from stacking duplicate building
                // objects.
                mHistoryMap.removeAllMapObjectsFromLayer(BUILDINGS_LAYER);
                mHistoryMap.addMapObjects(mapObjectList, BUILDINGS_LAYER);
                mBuildingsButton.setImageResource(R.drawable.menubar_icon_buildings_regions_selected);
                mIsBuildingShown = true;
                AnalyticsLogger.getInstance().logEvent("History Screen", "Show buildings clicked");
            }
            // Everything above runs synchronously, so the progress indicator is hidden within the
            // same click.
            hideProgress();
        }
    };

    /**
     * Ends playback and puts the car back on a drawn point. It also restores the distance text and
     * refits the camera to the whole path.
     */
    private void stopDeviceHistory() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // The index is reset only when a timer has existed, so the car goes to the first drawn
            // point after any playback.
            mLastIndex = 0;
        }
        isPlaying = false;
        if (mPlayerPoints.size() > 0) {
            historyCar.setCoordinate(mPlayerPoints.get(mLastIndex).getLatitude(), mPlayerPoints.get(mLastIndex).getLongitude());
            historyCar.setCourse(mPlayerPoints.get(mLastIndex).getCourse());
        }
        mSeekbar.setVisibility(View.GONE);
        mStopButton.setVisibility(View.GONE);
        mDistanceText.setVisibility(View.VISIBLE);
        mPlayerInfoBoxRelative.setVisibility(View.GONE);
        mPlayPauseButton.setImageResource(R.drawable.ic_play);
        // Refitting needs a drawn path; with no points the camera is left alone.
        if (mMapPoints != null && mMapPoints.size() > 0) {
            mHistoryMap.fitToScreen(mMapPoints);
        }
    }

    /**
     * Removes building objects and polygons and resets the toggle and its icon.
     */
    private void hideBuildings() {
        mHistoryMap.removeAllMapObjectsFromLayer(BUILDINGS_LAYER);
        hideBuildingPolygons();
        mBuildingsButton.setImageResource(R.drawable.menubar_icon_buildings_regions);
        mIsBuildingShown = false;
    }

    /**
     * Removes the polygon of every building in the shared world list, whether or not that building
     * had one drawn.
     */
    public void hideBuildingPolygons() {
        List<ArvBuilding> buildings = VelbevexWorld.getInstance().getBuildings();
        for (ArvBuilding tmpBuilding : buildings) {
            mHistoryMap.removePolygon(((ArvMapObject) tmpBuilding.getMapObject()).getPolygon());
        }
    }

    /**
     * Playback chains one-shot tasks: each run schedules the next one on the same Timer with the
     * current TIMER_INTERVAL, and the chain ends once that Timer is cancelled. This is how a
     * slider change reaches the next step. The UI work and the mLastIndex increment run on the UI
     * thread.
     */
    private TimerTask createTimerTask() {
        // Captured so that a task from an older chain schedules onto its own cancelled timer and
        // stops there, instead of onto a newer mTimer started by a later play.
        final Timer timer = mTimer;
        return new TimerTask() {
            @Override
            public void run() {
                if (isFragmentUIActive()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Playback ends after the last moving record. stopDeviceHistory
                            // cancels the timer, which discards the next task already scheduled
                            // from the timer thread.
                            if (mLastIndex >= mMovingPoints.size()) {
                                stopDeviceHistory();
                                isPlaying = false;
                                return;
                            }
                            mPlayerInfoBoxDateText.setText(Utils.convertDateToLongStringWithDay(mMovingPoints.get(mLastIndex).getDateTime()));
                            mPlayerInfoBoxAddressText.setText(mMovingPoints.get(mLastIndex).getAddress());
                            mPlayerInfoBoxSpeedText.setText(String.valueOf(mMovingPoints.get(mLastIndex).getSpeed()));
                            // The camera follows each step with animation, then the car moves to
                            // the same record's position and course.
                            mHistoryMap.setMapCenter(new ArvLocation(mMovingPoints.get(mLastIndex).getLatitude(), mMovingPoints.get(mLastIndex).getLongitude()), true);
                            historyCar.setCoordinate(mMovingPoints.get(mLastIndex).getLatitude(), mMovingPoints.get(mLastIndex).getLongitude());
                            historyCar.setCourse(mMovingPoints.get(mLastIndex).getCourse());
                            // The index is only read and changed on the UI thread, so steps never
                            // race each other.
                            mLastIndex++;
                        }
                    });
                }
                try {
                    timer.schedule(createTimerTask(), TIMER_INTERVAL);
                } catch (IllegalStateException ex) {
                    // The timer was cancelled, so playback has ended.
                }
            }
        };
    }

    /**
     * Builds the map wrapper, copies the map type and clustering choice from the main map, and
     * shows the vehicle's current position.
     */
    @Override
    public void onMapReady(IMapApi iMapApi) {
        mHistoryMap = new VelbevexMap(iMapApi, this);
        mHistoryMap.setMapType(Repository.instance().getMainMap().getMapType());
        Resources r = getActivity().getResources();
        mHistoryMap.setClusterImages(
                BitmapFactory.decodeResource(r, R.drawable.cluster_icon_building_small),
                BitmapFactory.decodeResource(r, R.drawable.cluster_icon_building_medium),
                BitmapFactory.decodeResource(r, R.drawable.cluster_icon_building_large), BUILDINGS_LAYER);
        // The buildings layer follows the main map's clustering setting for its marker layer.
        mHistoryMap.setIsClustered(Repository.instance().getMainMap().isClusteredForLayer(MARKERS_LAYER), BUILDINGS_LAYER);
        addSelectedMapObjectToMap();
    }

    /**
     * Markers without a history record, such as the vehicle or the flags, look up null, which
     * showInfoWindowForHistoryData ignores.
     */
    @Override
    public void velbevexMapOnMapObjectSelected(ArvMapObject mapObject) {
        showInfoWindowForHistoryData(mMapObjectsHash.get(mapObject));
        Log.d("Velbevex", mapObject.getId());
    }

    /**
     * A tap on the map closes every panel and the open info window, then opens the box for the
     * drawn point nearest the tap, if one is within reach. Nothing happens before a path exists.
     */
    @Override
    public void velbevexMapOnMapSingleTapped(ArvLocation location) {
        if (mPlayerPoints.size() > 0) {
            hideTimeIntervalPanel();
            hideFiltersPanel();
            hideSaveAsRoutePanel();
            hideInfoWindow();
            HistoryData history = getClosestHistoryData(location);
            showInfoWindowForHistoryData(history);
        }
    }

    @Override
    public void velbevexMapOnMapLongPressed(ArvLocation location) {

    }

    /**
     * Moves the invisible carrier marker to the record and fills the shared info box before the
     * map opens its window.
     */
    private void showInfoWindowForHistoryData(HistoryData historyData) {
        if (historyData != null) {
            mTransparentMapObject.setCoordinate(historyData.getLatitude(), historyData.getLongitude());
            mHistoryBoxDateText.setText(Utils.convertDateToLongStringWithDay(historyData.getDateTime()));
            mHistoryBoxAdressText.setText(historyData.getAddress());
            mHistoryBoxSpeedText.setText(String.valueOf(historyData.getSpeed()));
            mHistoryMap.showMapObjectInfoWindow(mTransparentMapObject);
        }

    }

    private void hideInfoWindow() {
        mHistoryMap.hideMapObjectInfoWindow();
    }

    @Override
    public void velbevexMapOnMapObjectDeselected(ArvMapObject mapObject) {

    }

    @Override
    public void velbevexMapShowCurrenLocationPressed(boolean isSuccessful, boolean showCurrent, Location location) {

    }

    /**
     * Cancels playback, restores the frame background and removes the child map fragment. An
     * exception during removal is caught so destruction carries on.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        getActivity().findViewById(R.id.fragment_frame).setBackgroundColor(getActivity().getResources().getColor(R.color.transparent_white));
        try {
            FragmentTransaction trans = getChildFragmentManager().beginTransaction();
            trans.remove(mHistoryMapView);
            trans.commit();
        } catch (Exception ex) {
            super.onDestroyView();
        }
    }

    /**
     * Finds the drawn record nearest a tap in screen pixels: first the closest path segment, then
     * the nearer end of that segment. It returns null when no segment is within 400 px.
     */
    private HistoryData getClosestHistoryData(ArvLocation location) {
        Point clickedPoint = mHistoryMap.getPointForLocation(location);
        for (HistoryData item : mPlayerPoints) {
            // Screen positions change with pan and zoom, so every point is projected again on each
            // tap and cached on its record.
            item.tmpMapPoint = mHistoryMap.getPointForLocation(new ArvLocation(item.getLatitude(), item.getLongitude()));
        }
        HistoryData selectedHistoryData1 = null;
        HistoryData selectedHistoryData2 = null;
        float minDistanceBetweenPointAndLine = 0;
        // Find the route segment nearest to the tapped point (within 400 px)
        for (int i = 1; i < mPlayerPoints.size(); i++) {
            HistoryData tmpHistoryData1, tmpHistoryData2;
            tmpHistoryData1 = mPlayerPoints.get(i - 1);
            tmpHistoryData2 = mPlayerPoints.get(i);
            float currentDistanceBetweenPointAndLine = Utils.distanceBetweenPointAndLine(clickedPoint, tmpHistoryData1.tmpMapPoint, tmpHistoryData2.tmpMapPoint);
            if (currentDistanceBetweenPointAndLine < 400 && (selectedHistoryData1 == null || currentDistanceBetweenPointAndLine < minDistanceBetweenPointAndLine)) {
                minDistanceBetweenPointAndLine = currentDistanceBetweenPointAndLine;
                selectedHistoryData1 = tmpHistoryData1;
                selectedHistoryData2 = tmpHistoryData2;
            }
        }
        // Return the segment end point that is closer to the tapped point
        if (selectedHistoryData1 != null && selectedHistoryData2 != null) {
            int dx1 = clickedPoint.x - selectedHistoryData1.tmpMapPoint.x;
            int dy1 = clickedPoint.y - selectedHistoryData1.tmpMapPoint.y;
            int dx2 = clickedPoint.x - selectedHistoryData2.tmpMapPoint.x;
            int dy2 = clickedPoint.y - selectedHistoryData2.tmpMapPoint.y;
            // Squared distances are enough to compare. A tap at (100, 100) with segment ends at
            // (90, 100) and (130, 100) gives 100 against 900, so the first end is returned.
            double distanceToPoint1 = dx1 * dx1 + dy1 * dy1;
            double distanceToPoint2 = dx2 * dx2 + dy2 * dy2;
            if (distanceToPoint1 < distanceToPoint2) {
                return selectedHistoryData1;
            } else {
                return selectedHistoryData2;
            }
        }
        return null;
    }

}
