/*
 * Shows alarm records in a RecyclerView, one swipe-layout row per alarm. Each row's icon, plate,
 * driver, time, address, alarm text and speed are filled from the alarm and its device. The
 * adapter keeps its own copy of the list, so reloadData and addItem change only that copy and then
 * notify the view. Speed units are read from the global settings at bind time. The Utils helpers
 * pick the alarm icon and text resources from the alarm's last package.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;
import java.util.List;

public class AlarmListRecyclerAdapter extends RecyclerView.Adapter<AlarmSwipeViewHolder>{

    private ArrayList<ArvAlarm> mItems;
    private Context mContext;

    public AlarmListRecyclerAdapter(Context context, List<ArvAlarm> items) {
        // Copies the list, so later changes to the caller's list reach the adapter only through
        // reloadData.
        mItems = new ArrayList<>(items);
        mContext = context;
    }

    @Override
    public AlarmSwipeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_list_swipe_layout,  parent, false);
        return new AlarmSwipeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AlarmSwipeViewHolder holder, int position) {
        ConstraintLayout alarmRelativeLayout = holder.alarmRelativeLayout;

        final ArvAlarm alarmItem = mItems.get(position);

        ImageView alarmTypeIcon = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_alarm_icon);
        TextView plateText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_plate_text);
        TextView driverName = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_driver_name);
        TextView dateText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_date_text);
        TextView addressText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_adress_text);
        TextView alarmText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_alarm_text);
        TextView speedText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_speed_text);

        TextView speedUnitText = alarmRelativeLayout.findViewById(R.id.alarm_list_swipe_layout_speed_unit_text);

        speedUnitText.setText(VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getSpeedUnitString());

        alarmTypeIcon.setImageResource(Utils.getAlarmIcon(alarmItem.getLastPackage()));

        // Prefers the license plate. With no plate, it falls back to the node only when there is
        // also no driver; otherwise the plate stays blank because the driver is shown below.
        // Example: an empty plate with a driver set gives an empty plate text, while an empty
        // plate and an empty driver give the node.
        plateText.setText(!isNull(alarmItem.getDevice().getLicensePlate()) ? alarmItem.getDevice().getLicensePlate() : (isNull(alarmItem.getDevice().getDriver()) ? alarmItem.getDevice().getNode() : "" ));
        driverName.setText(!isNull(alarmItem.getDevice().getDriver()) ? alarmItem.getDevice().getDriver() : "" );

        dateText.setText(Utils.convertDateToStringToTime(alarmItem.getDate()));
        addressText.setText(!isNull(alarmItem.getDevice().getAddress()) ? alarmItem.getDevice().getAddress() : "" );

        if(alarmItem.isRegionAlarm()) {

            // Region alarms add the region name in parentheses after the alarm text.
            alarmText.setText(String.format("%s (%s)", mContext.getString(Utils.getAlarmStringResource(alarmItem.getLastPackage())), alarmItem.getRegion()));

        } else {
            alarmText.setText(mContext.getString(Utils.getAlarmStringResource(alarmItem.getLastPackage())));
        }

        // The cast truncates the speed, so 57.9 shows as 57.
        speedText.setText(!isNull(String.valueOf(alarmItem.getSpeed())) ? String.valueOf((int)alarmItem.getSpeed()) : "" );
    }

    /**
     * Treats both null and the empty string as missing.
     */
    private boolean isNull(String text){

        return text == null || text.length() == 0;
    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void reloadData(List<ArvAlarm> alarms){

        mItems.clear();
        mItems.addAll(alarms);
        notifyDataSetChanged();
    }

    public void addItem(ArvAlarm alarm){
        // New alarms go to the top of the list, and only that insertion is announced to the view
        // instead of a full data change.
        mItems.add(0, alarm);
        notifyItemInserted(0);
    }
}
