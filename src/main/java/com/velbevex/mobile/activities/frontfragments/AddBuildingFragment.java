/*
 * Lets the user place a new building, or move and edit an existing one, on an embedded map, then
 * saves it through Repository. onCreateView calls findControls, which picks a Google or Huawei map
 * fragment and wires the seek bar and buttons. The later onMapReady callback decides between edit
 * and add mode from the main map's selected object, and it creates the pin, circle and
 * VelbevexMap. Taps, the radius slider and the save button all read that shared state, so they
 * rely on onMapReady having already run. A successful save updates VelbevexWorld and the main map,
 * then closes the fragment stack.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velbevex.arventosdk.VelbevexMapDelegate;
import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.OnMapReadyListener;
import com.velbevex.arventosdk.mapapidapter.map.google.GoogleSupportMapFragment;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiSupportMapFragment;
import com.velbevex.arventosdk.mapapidapter.utils.ServiceUtils;
import com.velbevex.arventosdk.models.ArvCircle;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.address.AddressResponse;
import com.velbevex.mobile.models.serverresponses.buildings.SaveBuildingResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.RadiusSeekbar;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.VelbevexWorld;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Acts as the map-ready listener for the child map fragment and as the delegate of the local
 * VelbevexMap, so both map callbacks land here.
 */
public class AddBuildingFragment extends FrontFragmentBase implements OnMapReadyListener, VelbevexMapDelegate {

    private RadiusSeekbar mRadiusSeekBar;
    private TextView mRadiusText;
    private ImageButton mSaveImageButton;
    private Button mSaveButton;
    private RelativeLayout mAddressCoordinateRelative;
    private TextView mAddressText;
    private TextView mCoordinateText;
    private LinearLayout mNameCodeTypeLinear;
    private EditText mNameEditText;
    private EditText mCodeEditText;
    private EditText mTypeEditText;


    /**
     * Pin on the embedded map; its latitude and longitude are what the save handler sends.
     */
    private ArvMapObject mBuildingPin;
    /**
     * Taken from the pin in onMapReady. Seek bar changes resize it and taps move its centre; it
     * stays null until the map is ready.
     */
    private ArvCircle mRadiusCircle;
    /**
     * The main map's selected object captured in onMapReady; in edit mode its id, parsed as a
     * long, identifies the building.
     */
    private ArvMapObject mSelectedMapObjectBuilding;
    /**
     * Non-null only in edit mode; the save handler uses it to decide whether to send an id and
     * whether to update in place or add.
     */
    private ArvBuilding mSelectedArvBuilding;
    private VelbevexMap mBuildingMap;
    /**
     * Child map fragment, either the Google or the Huawei implementation, chosen in findControls.
     */
    private Fragment mBuildingsMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Control lookup needs the view returned by the base class, so it runs after
        // super.onCreateView.
        findControls(view);

        return view;
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_add_buildings;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.mapMenuAddBuilding);
    }

    private void openMapFragment(Fragment fragment, String tag) {
        // Uses the child fragment manager so the map fragment lives inside this fragment's
        // lifecycle, replacing whatever is in the buildingsMap container.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.buildingsMap, fragment);
        transaction.commit();
    }

    private void findControls(View view) {
        // GMS is checked first, so a device with both services gets the Google map. With neither,
        // no map fragment is created and onMapReady never fires.
        if (ServiceUtils.isGMSAvailable(getActivity())) {
            mBuildingsMapView = GoogleSupportMapFragment.newInstance();
            openMapFragment(mBuildingsMapView, "");
            ((GoogleSupportMapFragment) mBuildingsMapView).getMapAsync(this);
        } else if (ServiceUtils.isHMSAvailable(getActivity())) {
            mBuildingsMapView = HuaweiSupportMapFragment.newInstance();
            openMapFragment(mBuildingsMapView, "");
            ((HuaweiSupportMapFragment) mBuildingsMapView).getMapAsync(this);
        }

        mRadiusSeekBar = view.findViewById(R.id.add_building_radius_seekbar);
        mRadiusSeekBar.setThumb(getActivity().getResources().getDrawable(R.drawable.ic_radius_seekbar_thumb));

        mRadiusText = view.findViewById(R.id.add_building_radius_value);
        // Before the first layout the thumb has no bounds, so the label is positioned once layout
        // has happened. The listener then removes itself so it does not rerun on every layout
        // pass.
        mRadiusText.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect thumbRect = mRadiusSeekBar.getThumb().getBounds();
                        // Label X is the thumb centre plus half the label background's intrinsic
                        // width; for example, a thumb centre of 200 and a width of 60 give 230.
                        mRadiusText.setX(thumbRect.centerX() + (mRadiusText.getBackground().getIntrinsicWidth() / 2));

                        mRadiusText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
        );
        mRadiusSeekBar.setOnSeekBarChangeListener(mRadiusSeekbarChanged);
        // Starts at half of the maximum, for example 500 for a max of 1000. This value becomes the
        // default radius for a new building, and the change listener fills in the label text.
        mRadiusSeekBar.setProgress(mRadiusSeekBar.getMax() / 2);

        mSaveImageButton = view.findViewById(R.id.add_building_save_image_btn);
        mSaveImageButton.setOnClickListener(mSaveImageButtonOnClicked);
        mSaveButton = view.findViewById(R.id.add_building_save_btn);
        mSaveButton.setOnClickListener(mSaveButtonOnClicked);

        mAddressCoordinateRelative = view.findViewById(R.id.add_building_address_coordinate_relative);
        mAddressText = view.findViewById(R.id.add_building_address_text);
        mCoordinateText = view.findViewById(R.id.add_building_coordinate_text);

        mNameCodeTypeLinear = view.findViewById(R.id.add_building_name_code_type_linear);
        mNameEditText = view.findViewById(R.id.add_building_name_value);
        mCodeEditText = view.findViewById(R.id.add_building_code_value);
        mTypeEditText = view.findViewById(R.id.add_building_type_value);
    }

    /**
     * Reverse-geocodes a point and shows the returned address in mAddressText. A transport error
     * (hasError) is ignored silently; a server error shows a toast from the mapped string
     * resource.
     */
    private void getAddressOfLatLon(double lat, double lon) {

        Repository.instance().getAddressOfLatLon(lat, lon, new WebRequestManagerCallback() {
            @Override
            public void call(boolean hasError, String response) {
                if (!hasError) {
                    Gson gson = new GsonBuilder().serializeNulls().create();
                    AddressResponse addressResponse = gson.fromJson(response, AddressResponse.class);

                    // A null error object means the result holds a usable address.
                    if (addressResponse.getError() == null) {
                        mAddressText.setText(addressResponse.getResult().getAddress());
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(addressResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Keeps the label over the thumb, shows the value as "N" plus the metre unit string, and uses
     * the same number as the circle radius.
     */
    private SeekBar.OnSeekBarChangeListener mRadiusSeekbarChanged = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Rect thumbRect = mRadiusSeekBar.getThumb().getBounds();
            mRadiusText.setX(thumbRect.centerX() + (mRadiusText.getBackground().getIntrinsicWidth() / 2));
            mRadiusText.setText(String.format("%s %s", String.valueOf(progress), getActivity().getString(R.string.unitMeter)));

            // Progress can change before onMapReady creates the circle, for example from
            // setProgress in findControls, so the circle is only touched once it exists.
            if (mRadiusCircle != null) {
                mRadiusCircle.setRadius(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onMapReady(IMapApi mapApi) {
        // Whatever is selected on the main map when this map becomes ready decides between edit
        // and add mode.
        mSelectedMapObjectBuilding = Repository.instance().getMainMap().getSelectedMapObject();
        Bitmap buildingPinImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.ic_search_green_pin);

        ArvLocation buildingCoordinate;
        int radius;

        mBuildingPin = new ArvMapObject();
        // Edit mode needs a selected object whose info view is absent or is not the generic
        // info_window_relative one. Any other case is treated as a new building, and the id must
        // parse as a long or parseLong throws.
        if (mSelectedMapObjectBuilding != null && (mSelectedMapObjectBuilding.getInfoView() == null || mSelectedMapObjectBuilding.getInfoView().getId() != R.id.info_window_relative)) {
            mSelectedArvBuilding = VelbevexWorld.getInstance().getBuildingById(Long.parseLong(mSelectedMapObjectBuilding.getId()));
            buildingCoordinate = new ArvLocation(mSelectedArvBuilding.getLatitude(), mSelectedArvBuilding.getLongitude());
            radius = mSelectedArvBuilding.getRadius();

            mBuildingPin.setCoordinate(buildingCoordinate.getLatitude(), buildingCoordinate.getLongitude());
            mBuildingPin.setImage(mSelectedMapObjectBuilding.getImage());
            mBuildingPin.setTitle(mSelectedMapObjectBuilding.getTitle());
            // The pin takes the circle from the selected object, so mRadiusCircle below is
            // whatever circle getCircle returned for it.
            mBuildingPin.setCircle(mSelectedMapObjectBuilding.getCircle());
            mNameEditText.setText(mSelectedArvBuilding.getName());
            mCodeEditText.setText(mSelectedArvBuilding.getCode());
            mTypeEditText.setText(mSelectedArvBuilding.getType());

            // mRadiusCircle is still null here, so this call only moves and relabels the slider;
            // the radius reaches the circle at the setRadius call further down.
            mRadiusSeekBar.setProgress(mSelectedArvBuilding.getRadius());
        } else {
            // In add mode the pin starts at the main map's centre with the slider's current value
            // as its radius.
            buildingCoordinate = Repository.instance().getMainMap().getMapCenter();
            radius = mRadiusSeekBar.getProgress();

            mBuildingPin.setCoordinate(buildingCoordinate.getLatitude(), buildingCoordinate.getLongitude());
            mBuildingPin.setImage(buildingPinImage);
            // An anchor of (0.5, 1) puts the bottom-centre of the pin image on the coordinate, so
            // the pin's tip marks the spot.
            mBuildingPin.setAnchor(0.5f, 1f);
        }

        // Passing this as the delegate routes taps on the embedded map to
        // velbevexMapOnMapSingleTapped.
        mBuildingMap = new VelbevexMap(mapApi, this);

        mBuildingMap.setMapType(Repository.instance().getMainMap().getMapType());
        // Opens at zoom 13 on the building, matching the main map's map type.
        mBuildingMap.setMapCenter(buildingCoordinate, 13, true);

        mRadiusCircle = mBuildingPin.getCircle();
        mRadiusCircle.setCenter(buildingCoordinate.getLatitude(), buildingCoordinate.getLongitude());
        mRadiusCircle.setRadius(radius);
        // Uses the #AARRGGBB form: the fill is the stroke's green with alpha 0x50, about 31%
        // opacity.
        mRadiusCircle.setFillColor(Color.parseColor("#50065A20"));
        mRadiusCircle.setStrokeColor(Color.parseColor("#065A20"));
        mRadiusCircle.setStrokeWidth(3f);
        mRadiusCircle.setzIndex(100);

        mBuildingMap.addMapObject(mBuildingPin, 2);

        // The circle is switched on only after the pin has been added to the map.
        mBuildingPin.setCircleShown(true);

        // Five decimals under the default locale; for example, 41.0123456 and 29.9876543 show as
        // "41.01235 - 29.98765", with a locale-specific decimal separator.
        mCoordinateText.setText(String.format("%.5f - %.5f", buildingCoordinate.getLatitude(), buildingCoordinate.getLongitude()));
        getAddressOfLatLon(buildingCoordinate.getLatitude(), buildingCoordinate.getLongitude());
    }

    @Override
    public void velbevexMapOnMapSingleTapped(ArvLocation arvLocation) {
        // A tap moves the map centre, the pin and the circle to the tapped point, then refreshes
        // the coordinate text and the address. The radius stays unchanged.
        mBuildingMap.setMapCenter(arvLocation, true);
        mBuildingPin.setCoordinate(arvLocation.getLatitude(), arvLocation.getLongitude());
        mRadiusCircle.setCenter(arvLocation.getLatitude(), arvLocation.getLongitude());
        mCoordinateText.setText(String.format("%.5f - %.5f", arvLocation.getLatitude(), arvLocation.getLongitude()));
        getAddressOfLatLon(arvLocation.getLatitude(), arvLocation.getLongitude());
    }

    /**
     * Only single taps change anything on this screen; the remaining delegate callbacks do
     * nothing.
     */
    @Override
    public void velbevexMapOnMapLongPressed(ArvLocation arvLocation) {

    }

    @Override
    public void velbevexMapOnMapObjectSelected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapOnMapObjectDeselected(ArvMapObject arvMapObject) {

    }

    @Override
    public void velbevexMapShowCurrenLocationPressed(boolean isAvailable, boolean isAnimated, Location myLocation) {

    }

    /**
     * Switches from the location step to the details step by showing the name/code/type fields and
     * the save button, and hiding the save icon and address row.
     */
    private View.OnClickListener mSaveImageButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mNameCodeTypeLinear.setVisibility(View.VISIBLE);
            mSaveButton.setVisibility(View.VISIBLE);
            mSaveImageButton.setVisibility(View.GONE);
            mAddressCoordinateRelative.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener mSaveButtonOnClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Progress is shown here, and the callback hides it at the end whether or not the save
            // succeeded.
            showProgress(getActivity().getString(R.string.commonLoading));
            ArvBuilding building = new ArvBuilding();
            // A new building is sent without an id; in edit mode the id comes from the same
            // selected object parsed in onMapReady.
            if (mSelectedArvBuilding != null) {
                building.setBldId(Long.parseLong(mSelectedMapObjectBuilding.getId()));
            }

            building.setName(mNameEditText.getText().toString());
            building.setCode(mCodeEditText.getText().toString());
            building.setType(mTypeEditText.getText().toString());
            // Location comes from the pin, which taps keep in step with the circle centre.
            building.setLatitude(mBuildingPin.getLatitude());
            building.setLongitude(mBuildingPin.getLongitude());
            // Radius is the slider value, the same number the label shows in metres.
            building.setRadius(mRadiusSeekBar.getProgress());

            Repository.instance().saveBuilding(building, new WebRequestManagerCallback() {
                @Override
                public void call(boolean hasError, String response) {
                    if (!hasError) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        final SaveBuildingResponse saveBuildingResponse = gson.fromJson(response, SaveBuildingResponse.class);
                        if (saveBuildingResponse.getError() == null) {
                            // When the callback is already on the UI thread the Runnable runs at
                            // once. Otherwise it is queued, and the keyboard, showBuildings and
                            // closeAllFragments calls after it may run first.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Editing updates the existing building in place. A new
                                    // building is parsed from the result, registered in
                                    // VelbevexWorld, added to the main map and centered on.
                                    if(mSelectedArvBuilding != null) {
                                        mSelectedArvBuilding.updateFromJsonObject(saveBuildingResponse.getResult());
                                        Utils.updateMapObjectOfBuilding(mSelectedArvBuilding, Repository.instance().getBuildingInfoView());
                                        Repository.instance().getMainMap().setMapCenter(new ArvLocation(mSelectedArvBuilding.getLatitude(), mSelectedArvBuilding.getLongitude()), 15, true);
                                    } else {
                                        // The result is parsed with a plain Gson instance into a
                                        // fresh ArvBuilding before it is registered.
                                        ArvBuilding arvBuilding = new Gson().fromJson(saveBuildingResponse.getResult(), ArvBuilding.class);
                                        Utils.updateMapObjectOfBuilding(arvBuilding, Repository.instance().getBuildingInfoView());
                                        VelbevexWorld.getInstance().addBuilding(arvBuilding);
                                        Repository.instance().getMainMap().addMapObject((ArvMapObject) arvBuilding.getMapObject(), 1);
                                        Repository.instance().getMainMap().setMapCenter((ArvMapObject) arvBuilding.getMapObject(), 15, true);
                                    }
                                }
                            });
                            closeKeyboard();
                            Repository.instance().showBuildings();
                            Repository.instance().getMenuManager().closeAllFragments();
                        } else {
                            // The form stays open after a server error so the user can correct it
                            // and retry.
                            closeKeyboard();
                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(saveBuildingResponse.getError().getCode())), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs on every path, including a transport error, where no toast is shown.
                    hideProgress();
                }
            });
        }
    };

    @Override
    public boolean onBackPressed() {
        // While the details step is visible, back returns to the location step and consumes the
        // press. Otherwise it returns false, leaving the press unhandled here.
        if (mNameCodeTypeLinear.getVisibility() == View.VISIBLE) {
            mNameCodeTypeLinear.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.GONE);
            mSaveImageButton.setVisibility(View.VISIBLE);
            mAddressCoordinateRelative.setVisibility(View.VISIBLE);
            closeKeyboard();
            return true;
        } else {
            return false;
        }
    }

    private void closeKeyboard() {
        // Uses the focused view's window token; with nothing focused there is no keyboard to hide,
        // so nothing happens.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
