/*
 * Builds the controls from saved and live state, then wires the listeners. The radio group stores
 * the chosen map type in the local database, applies it to the main map when one exists and logs
 * it. One shared switch listener sends buildings and building circles to the repository and
 * traffic to the map. Closing removes the fragment and hides the activity's shared frame, whether
 * it comes from the back button or the activity's back press.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.models.ArvMapType;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;

/**
 * The map features panel over the main map: the map type (kept for the next start) and the
 * buildings, building circles and traffic layers. Each choice applies at once.
 */
public class MapSelectionFragment extends FrontFragmentBase {

    /**
     * The activity's frame that hosts this panel, not a view of its own layout; closeFragment
     * hides it.
     */
    private FrameLayout mFragmentContainer;
    private RadioGroup mMapTypeGroup;
    private CompoundButton mBuildingsSwitch;
    private CompoundButton mBuildingCirclesSwitch;
    private CompoundButton mTrafficSwitch;

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_map_selection;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findControls(view);
        return view;
    }

    /**
     * The controls start from the map's current state; their listeners are set afterwards, so
     * showing that state changes nothing.
     */
    private void findControls(View view) {
        // Looked up on the activity because the frame lies outside this fragment's view.
        mFragmentContainer = getActivity().findViewById(R.id.fragment_frame);
        mMapTypeGroup = view.findViewById(R.id.map_selection_type_group);
        mBuildingsSwitch = view.findViewById(R.id.map_selection_buildings_switch);
        mBuildingCirclesSwitch = view.findViewById(R.id.map_selection_building_circles_switch);
        mTrafficSwitch = view.findViewById(R.id.map_selection_traffic_switch);

        // May be null before the main map exists; the traffic switch then starts off.
        VelbevexMap map = Repository.instance().getMainMap();
        // The radio button follows the saved map type, not the type the live map shows.
        mMapTypeGroup.check(getMapTypeButtonId(Repository.instance().getLocalDBManager().getMapType()));
        mBuildingsSwitch.setChecked(Repository.instance().isBuildingsShown());
        mBuildingCirclesSwitch.setChecked(Repository.instance().isBuildingCirclesShown());
        mTrafficSwitch.setChecked(map != null && map.isTrafficOverlayActive());

        mMapTypeGroup.setOnCheckedChangeListener(mMapTypeChanged);
        mBuildingsSwitch.setOnCheckedChangeListener(mLayerSwitchChanged);
        mBuildingCirclesSwitch.setOnCheckedChangeListener(mLayerSwitchChanged);
        mTrafficSwitch.setOnCheckedChangeListener(mLayerSwitchChanged);
    }

    /**
     * Any value other than GoogleMap or GoogleHybrid, unknown ones included, picks the Velbevex
     * button.
     */
    private int getMapTypeButtonId(int mapType) {
        if (mapType == ArvMapType.GoogleMap)
            return R.id.map_selection_type_google;
        if (mapType == ArvMapType.GoogleHybrid)
            return R.id.map_selection_type_hybrid;
        return R.id.map_selection_type_velbevex;
    }

    private RadioGroup.OnCheckedChangeListener mMapTypeChanged = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Starts at Velbevex, so any checked id other than the Google or hybrid buttons stores
            // Velbevex.
            int mapType = ArvMapType.Velbevex;
            if (checkedId == R.id.map_selection_type_google)
                mapType = ArvMapType.GoogleMap;
            else if (checkedId == R.id.map_selection_type_hybrid)
                mapType = ArvMapType.GoogleHybrid;

            // Saved before applying, so the choice holds for the next start even when no main map
            // exists now.
            Repository.instance().getLocalDBManager().setMapType(mapType);
            if (Repository.instance().getMainMap() != null)
                Repository.instance().getMainMap().setMapType(mapType);
            AnalyticsLogger.getInstance().logEvent("Map Features Screen", "Map type selected", String.valueOf(mapType));
        }
    };

    private CompoundButton.OnCheckedChangeListener mLayerSwitchChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            Repository repository = Repository.instance();
            VelbevexMap map = repository.getMainMap();
            // Without a main map nothing is applied, including the two layers the repository
            // handles, and the switch keeps its new state.
            if (map == null)
                return;

            // The switches are told apart by identity, since all three share this listener.
            if (button == mBuildingsSwitch) {
                if (isChecked)
                    repository.showBuildings();
                else
                    repository.hideBuildings();
            } else if (button == mBuildingCirclesSwitch) {
                if (isChecked)
                    repository.showBuildingCircles();
                else
                    repository.hideBuildingCircles();
            } else if (button == mTrafficSwitch) {
                if (isChecked)
                    map.showTrafficLayer();
                else
                    map.hideTrafficLayer();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the back button closes the panel; other clicks do nothing here.
        if (v == mBackButton)
            closeFragment();
    }

    private void closeFragment() {
        // The panel is removed and the shared fragment frame is hidden together.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        mFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Gives the activity's back press the same path as the back button.
     */
    public void onBackPressedMapSelection() {
        closeFragment();
    }
}
