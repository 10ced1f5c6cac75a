/*
 * Lists ArvDevice entries as icon-and-title rows, where the title is one device field, chosen by
 * the button id stored through setSelectedButton. reloadData sorts the caller's list in place by
 * that same field, so setSelectedButton needs a following reloadData for the order to match the
 * shown text. A tap makes the row's device the selected one in the shared Repository, selects its
 * map object on the main map if it has one, and opens the history fragment.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.world.ArvDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Device picker of the vehicle history menu. Rows show the plate, driver or node id, as chosen by
 * the selected button, sorted by that text. A tap selects the device and opens its history.
 */
public class VehicleHistoryRecyclerAdapter extends RecyclerView.Adapter<ListItemViewHolder> {

    /**
     * The caller's list itself; reloadData reorders it in place, so the caller sees the new order
     * too.
     */
    private ArrayList<ArvDevice> mItems;
    /**
     * Plate is the default, and getText also falls back to plate for any id other than the driver
     * and node buttons.
     */
    private int mSelectedButtonId = R.id.btn_vehicle_history_plate;

    public VehicleHistoryRecyclerAdapter(ArrayList<ArvDevice> items) {
        mItems = items;
    }

    public void setSelectedButton(Button button) {
        mSelectedButtonId = button.getId();
    }

    /**
     * Sorts the rows by the chosen text, case-insensitively, empty texts last, and redraws.
     */
    public void reloadData() {
        Collections.sort(mItems, new Comparator<ArvDevice>() {
            @Override
            public int compare(ArvDevice lhs, ArvDevice rhs) {
                String left = getText(lhs);
                String right = getText(rhs);
                // Empty text sorts after non-empty text because Boolean.compare puts false before
                // true, e.g. '' against 'ABC' gives 1. Two empty texts compare equal.
                if (left.isEmpty() || right.isEmpty())
                    return Boolean.compare(left.isEmpty(), right.isEmpty());
                // Case is ignored, so 'abc' and 'ABC' compare equal and keep their relative order,
                // as Collections.sort is stable.
                return left.compareToIgnoreCase(right);
            }
        });
        notifyDataSetChanged();
    }

    private String getText(ArvDevice device) {
        String text;
        if (mSelectedButtonId == R.id.btn_vehicle_history_driver)
            text = device.getDriver();
        else if (mSelectedButtonId == R.id.btn_vehicle_history_node)
            text = device.getNode();
        else
            text = device.getLicensePlate();
        // A null field becomes empty text, so neither the comparator nor setText gets null.
        return text == null ? "" : text;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_menu_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position) {
        final ArvDevice device = mItems.get(position);
        // The row icon is the device's state image from the shared icon manager.
        holder.itemImage.setImageResource(Repository.instance().getIconManager().getStateImage(device));
        holder.itemText.setText(getText(device));
        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device is stored as selected before the history fragment is opened.
                Repository.instance().setSelectedDevice(device);
                ArvMapObject mapObject = (ArvMapObject) device.getMapObject();
                // A device without a map object is still selected and its history still opens;
                // only the map selection is skipped.
                if (mapObject != null) {
                    Repository.instance().getMainMap().selectMapObject(mapObject);
                    mapObject.setSelected(true);
                }
                Repository.instance().getMenuManager().openVehicleHistoryFragment();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
