/*
 * Builds a checklist over history data grouped by alarm packet type: two fixed rows at positions 0
 * and 1, then one row per map key in sorted order. The adapter holds the selection itself: two
 * flags for the fixed rows and a list of ticked type keys. Each row's checkbox listener updates
 * that state, and the getters read it. reloadData swaps in a new map without clearing
 * mSelectedAlarms, so a type ticked earlier shows ticked again if the new map still has it.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.history.HistoryData;
import com.velbevex.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Checklist of what the history map shows: the route ("moving", ticked at first so a loaded route
 * is drawn), the stop markers ("stopped"), then one row per alarm packet type found in the loaded
 * history, with its icon and count. Ticked alarm types stay ticked when new history is loaded.
 */
public class SelectedVehicleHistoryFilterAdapter extends RecyclerView.Adapter<DeviceReportFilterViewHolder> {

    /**
     * The alarm row at position p shows mAlarmTypes.get(p - 2), e.g. position 4 shows the third
     * sorted type.
     */
    private static final int ROW_MOVING = 0;
    private static final int ROW_STOPPED = 1;
    private static final int FIXED_ROW_COUNT = 2;

    private Context mContext;
    private HashMap<String, ArrayList<HistoryData>> mAlarmHash;
    private ArrayList<String> mAlarmTypes = new ArrayList<>();
    private ArrayList<String> mSelectedAlarms = new ArrayList<>();
    /**
     * Starts true, so the route row is ticked before the user touches anything.
     */
    private boolean mIsMovingSelected = true;
    private boolean mIsStoppedSelected;

    public SelectedVehicleHistoryFilterAdapter(Context context, HashMap<String, ArrayList<HistoryData>> alarmHash) {
        mContext = context;
        reloadData(alarmHash);
    }

    /**
     * Alarm rows follow the packet types of the given map, sorted.
     */
    public void reloadData(HashMap<String, ArrayList<HistoryData>> alarmHash) {
        mAlarmHash = alarmHash;
        // HashMap keys come in no set order, so they are copied and sorted to keep row order
        // stable across reloads.
        mAlarmTypes = new ArrayList<>(alarmHash.keySet());
        Collections.sort(mAlarmTypes);
        notifyDataSetChanged();
    }

    @Override
    public DeviceReportFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_device_report_filter_view, parent, false);
        return new DeviceReportFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceReportFilterViewHolder holder, final int position) {
        // The old listener is dropped before setChecked. Otherwise, binding a recycled row would
        // fire the listener of the row it showed before and write that state into the wrong slot.
        holder.rowCheck.setOnCheckedChangeListener(null);
        if (position == ROW_MOVING) {
            holder.rowText.setText(R.string.vehicleHistoryMoving);
            // Clears any icon left by a recycled alarm row, since the moving row has none.
            holder.rowText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.rowCheck.setChecked(mIsMovingSelected);
        } else if (position == ROW_STOPPED) {
            holder.rowText.setText(R.string.vehicleHistoryStopped);
            holder.rowText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_ic_stopped, 0, 0, 0);
            holder.rowCheck.setChecked(mIsStoppedSelected);
        } else {
            String alarmType = mAlarmTypes.get(position - FIXED_ROW_COUNT);
            // Shows the type's name with its entry count, e.g. a type with 3 entries reads 'name
            // (3)'.
            holder.rowText.setText(String.format("%s (%d)", mContext.getString(Utils.getAlarmStringResource(alarmType)), mAlarmHash.get(alarmType).size()));
            holder.rowText.setCompoundDrawablesWithIntrinsicBounds(Utils.getAlarmIcon(alarmType), 0, 0, 0);
            holder.rowCheck.setChecked(mSelectedAlarms.contains(alarmType));
        }

        // The listener uses the position from this bind; reloadData's notifyDataSetChanged rebinds
        // every row, so the position is refreshed whenever mAlarmTypes is rebuilt.
        holder.rowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (position == ROW_MOVING) {
                    mIsMovingSelected = isChecked;
                } else if (position == ROW_STOPPED) {
                    mIsStoppedSelected = isChecked;
                } else {
                    String alarmType = mAlarmTypes.get(position - FIXED_ROW_COUNT);
                    // Removing first keeps each type in the list at most once, whether the box was
                    // ticked or unticked.
                    mSelectedAlarms.remove(alarmType);
                    if (isChecked)
                        mSelectedAlarms.add(alarmType);
                }
            }
        });
        holder.rowRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap toggles the box, and the change goes through the listener above.
                holder.rowCheck.setChecked(!holder.rowCheck.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return FIXED_ROW_COUNT + mAlarmTypes.size();
    }

    public boolean getIsMovingSelected() {
        return mIsMovingSelected;
    }

    public boolean getIsStoppedSelected() {
        return mIsStoppedSelected;
    }

    /**
     * A copy of the ticked packet types, so the caller can keep it as the previous selection.
     */
    public ArrayList<String> getSelectedAlarms() {
        return new ArrayList<>(mSelectedAlarms);
    }
}
