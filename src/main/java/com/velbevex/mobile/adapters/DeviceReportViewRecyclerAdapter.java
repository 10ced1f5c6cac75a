/*
 * Lists devices as checkable rows whose label depends on the report filter type set by reloadData.
 * Tapping a row flips its checkbox, and every checkbox change is passed to the registered listener
 * with the row position and holder. The listener must be set before the first check change,
 * because it is called directly.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.world.ArvDevice;

import java.util.ArrayList;

public class DeviceReportViewRecyclerAdapter extends RecyclerView.Adapter<DeviceReportFilterViewHolder> {
    private ArrayList<ArvDevice> mItems;
    private RecyclerItemOnClickListener mItemClickListener;
    /**
     * Picks the device field that labels each row. It starts at 0, which matches no case, so rows
     * get null text (shown empty) until reloadData sets a type.
     */
    private int mDeviceReportType;

    public DeviceReportViewRecyclerAdapter(ArrayList<ArvDevice> items) {
        mItems = items;
    }

    @NonNull
    @Override
    public DeviceReportFilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device_report_filter_view, parent, false);
        return new DeviceReportFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DeviceReportFilterViewHolder holder, final int position) {
        // Stays null for an unknown type, which setText shows as an empty label.
        String valueOfFilterType = null;
        ArvDevice device = mItems.get(position);
        // 10: license plates, 11: nodes, 12: drivers, 13: groups, 14: cards
        switch (mDeviceReportType) {
            case 10:
                valueOfFilterType = device.getLicensePlate();
                break;
            case 11:
                valueOfFilterType = device.getNode();
                break;
            case 12:
                valueOfFilterType = device.getDriver();
                break;
            case 13:
                // Group rows join the node groups and the plate, e.g. groups "A" and plate "B"
                // give "A - B".
                valueOfFilterType = device.getNodeGroups() + " - " + device.getLicensePlate();
                break;
            case 14:
                valueOfFilterType = device.driverCardId;
                break;
        }

        // Tapping anywhere on the row only flips the checkbox, which then fires the change
        // listener below, so both paths reach the same callback.
        holder.rowRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.rowCheck.setChecked(!holder.rowCheck.isChecked());
            }
        });

        // Runs on every check change, whether from the user or from the row click above. The
        // position is the one captured when the row was bound.
        holder.rowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mItemClickListener.onItemClicked(position, holder);
            }
        });

        holder.rowText.setText(valueOfFilterType);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(RecyclerItemOnClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * The current list is emptied before the new one replaces it, so the list given to the
     * constructor or to an earlier reload ends up empty. Passing that same list as data would
     * leave nothing to show.
     */
    public void reloadData(ArrayList<ArvDevice> data, int reportType) {
        mItems.clear();
        mItems = data;
        mDeviceReportType = reportType;
        notifyDataSetChanged();
    }
}
