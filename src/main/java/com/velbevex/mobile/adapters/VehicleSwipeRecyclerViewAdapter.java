/*
 * Binds each device in the caller's list to a swipeable row and connects the row's two tap targets
 * to the app-wide Repository. onCreateViewHolder inflates vehicle_swipe_layout, and the holder
 * looks up its child views once. onBindViewHolder then fills the icon, name and address from the
 * device at that position and sets both click listeners again, so a recycled row always acts on
 * the device it now shows. The row count is read straight from the list, so callers must notify
 * the adapter after they change it.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.world.ArvDevice;
import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;

/**
 * Rows of the vehicle list: state icon, the device's name by tracking preference and its
 * address. The row view is a SwipeLayout around swipe_layout_main_relative, which the list's
 * change animation highlights. A tap centres the map on the device, as a tap on the grid does;
 * swiping left uncovers Info, which opens the device's vehicle pages.
 */
public class VehicleSwipeRecyclerViewAdapter extends RecyclerView.Adapter<VehicleSwipeRecyclerViewAdapter.VehicleSwipeViewHolder> {

    /**
     * Used only to get a LayoutInflater when rows are created.
     */
    private Context mContext;
    private ArrayList<ArvDevice> mItems;

    public VehicleSwipeRecyclerViewAdapter(Context context, ArrayList<ArvDevice> items) {
        // Keeps the caller's list, so the shown devices update with it when notified.
        mContext = context;
        mItems = items;
    }

    @Override
    public VehicleSwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView, which adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.vehicle_swipe_layout, parent, false);
        return new VehicleSwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleSwipeViewHolder holder, int position) {
        final ArvDevice device = mItems.get(position);
        // The cast only works while the root of vehicle_swipe_layout is a SwipeLayout; any other
        // root throws ClassCastException here.
        SwipeLayout layout = (SwipeLayout) holder.itemView;
        layout.setShowMode(SwipeLayout.ShowMode.LayDown);
        // Registers rightItems as the view uncovered from the right edge, which is why a left
        // swipe shows Info. This runs on every bind, so a recycled row registers the same view
        // again.
        layout.addDrag(SwipeLayout.DragEdge.Right, holder.rightItems);
        holder.stateImage.setImageResource(Repository.instance().getIconManager().getStateImage(device));
        holder.nameText.setText(device.getNodeTrackingPreference());
        holder.addressText.setText(device.getAddress());
        // The listener captures this bind's final device, so a row reused for another position
        // gets a listener for its new device.
        holder.mainRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Centres the main map on the device's latitude and longitude, passing the fixed
                // arguments 15 and true, then calls the menu manager's back handling.
                Repository.instance().getMainMap().setMapCenter(new ArvLocation(device.getLatitude(), device.getLongitude()), 15, true);
                Repository.instance().getMenuManager().onBackButtonClicked();
            }
        });
        holder.infoRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Repository.instance().setSelectedDevice(device);
                // The cast expects getMapObject to return an ArvMapObject or null. A device with
                // no map object skips the map selection but still opens the info page.
                ArvMapObject mapObject = (ArvMapObject) device.getMapObject();
                if (mapObject != null) {
                    Repository.instance().getMainMap().selectMapObject(mapObject);
                    mapObject.setSelected(true);
                }
                Repository.instance().getMenuManager().openVehicleInfoFragment();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holder of a vehicle_swipe_layout row.
     */
    static class VehicleSwipeViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rightItems;
        RelativeLayout infoRelative;
        RelativeLayout mainRelative;
        ImageView stateImage;
        TextView nameText;
        TextView addressText;

        /**
         * The name goes into the plate text view and the address into the info text view.
         */
        VehicleSwipeViewHolder(View view) {
            super(view);
            rightItems = view.findViewById(R.id.swipe_layout_right_items);
            infoRelative = view.findViewById(R.id.swipe_layout_info_relative);
            mainRelative = view.findViewById(R.id.swipe_layout_main_relative);
            stateImage = view.findViewById(R.id.swipe_layout_state_icon);
            nameText = view.findViewById(R.id.swipe_layout_plate_text);
            addressText = view.findViewById(R.id.swipe_layout_info_text);
        }
    }
}
