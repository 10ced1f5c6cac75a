/*
 * Lists every device from VelbevexWorld in a RecyclerView and lets the user switch between plate,
 * driver and node with three buttons that act as one exclusive choice. The adapter receives the
 * pressed button and reloads, so that button is all it gets to tell which field to show. Plate is
 * selected when the view is built.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.VehicleHistoryRecyclerAdapter;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;

public class VehicleHistoryFragment extends FrontFragmentBase
{
    private Button mBtnPlate;
    private Button mBtnDriver;
    private Button mBtnNode;
    private ArrayList<Button> mButtons;
    private RecyclerView mPlateDriverNodeSelectionRecycler;
    private VehicleHistoryRecyclerAdapter mAdapter;

    @Override
    protected String getTitle()
    {
        // Needs an attached activity, since the string is read through it.
        return getActivity().getString(R.string.menuBarVehicleHistory);
    }

    @Override
    protected String getClassName()
    {
        return getClass().getSimpleName();
    }

    @Override
    protected int getContentView()
    {
        return R.layout.front_fragment_vehicle_history;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findControls(view);
        return view;
    }

    private void findControls(View view)
    {
        mBtnPlate = (Button)view.findViewById(R.id.btn_vehicle_history_plate);
        mBtnDriver = (Button)view.findViewById(R.id.btn_vehicle_history_driver);
        mBtnNode = (Button)view.findViewById(R.id.btn_vehicle_history_node);
        mPlateDriverNodeSelectionRecycler = (RecyclerView)view.findViewById(R.id.vehicle_history_plate_driver_node_recycler);
        mPlateDriverNodeSelectionRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlateDriverNodeSelectionRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));
        // The adapter gets its own list copied from VelbevexWorld's devices, so devices added or
        // removed there later do not reach it until a new fragment is built.
        mAdapter = new VehicleHistoryRecyclerAdapter(new ArrayList<>(VelbevexWorld.getInstance().getDevices()));
        mPlateDriverNodeSelectionRecycler.setAdapter(mAdapter);
        // The three buttons share one listener, and this list lets it reset all of them together.
        mButtons = new ArrayList<>();
        mButtons.add(mBtnPlate);
        mButtons.add(mBtnDriver);
        mButtons.add(mBtnNode);

        for(Button button : mButtons)
        {
            button.setOnClickListener(mVehicleHistoryPlateDriverOnClicked);
        }

        // The initial state matches a click on the plate button, set by hand because no click has
        // happened yet; the other buttons keep their layout text colour.
        mBtnPlate.setSelected(true);
        mBtnPlate.setTextColor(Color.parseColor("#FFFFFF"));
        mAdapter.setSelectedButton(mBtnPlate);
        mAdapter.reloadData();
    }

    private View.OnClickListener mVehicleHistoryPlateDriverOnClicked = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Every button is deselected and given the swipe text colour first, then the pressed
            // one is selected with the fixed highlight colour, so exactly one is selected;
            // pressing the already selected button just reloads the same data.
            for(Button button : mButtons)
            {
                button.setSelected(false);
                button.setTextColor(getActivity().getResources().getColor(R.color.swipe_text_color));
            }

            Button selectedButton = (Button)view;
            selectedButton.setSelected(true);
            selectedButton.setTextColor(Color.parseColor("#FFFFFF"));
            mAdapter.setSelectedButton(selectedButton);
            mAdapter.reloadData();
        }
    };
}
