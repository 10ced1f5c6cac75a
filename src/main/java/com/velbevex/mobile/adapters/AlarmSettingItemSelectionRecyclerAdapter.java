/*
 * Binds alarm settings to checkbox rows and writes each checkbox change straight into the
 * push-notification flag of the matching AlarmSetting. The list is held by reference, not copied,
 * so those changes land in the caller's objects. Both the checkbox and the whole row toggle the
 * setting, and only a check (not an uncheck) is logged to analytics.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.serverresponses.setting.alarms.AlarmSetting;
import com.velbevex.mobile.utils.AnalyticsLogger;

import java.util.ArrayList;

/**
 * Alarm Selection item adapter class
 **/
public class AlarmSettingItemSelectionRecyclerAdapter extends RecyclerView.Adapter<SelectionItemViewHolder> {

    private RecyclerItemOnClickListener mItemOnClickListener;
    ArrayList<AlarmSetting> mItems;

    public AlarmSettingItemSelectionRecyclerAdapter(ArrayList<AlarmSetting> items) {

        this.mItems = items;
    }

    @Override
    public SelectionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selection_item_view,  parent, false);
        return new SelectionItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectionItemViewHolder holder, int position) {

        final AlarmSetting item = mItems.get(holder.getAdapterPosition());
        holder.rowText.setText(item.getName());
        // Detach the listener of a recycled row so it does not update the previous item
        holder.rowCheck.setOnCheckedChangeListener(null);
        holder.rowCheck.setChecked(item.getPushNotification());
        // The listeners below read the item index from this tag instead of capturing it, so they
        // act on the item of the latest bind.
        holder.rowCheck.setTag(holder.getAdapterPosition());

        holder.rowCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs the checkbox has already toggled, so isChecked is the
                // new state.
                if(((CheckBox)v).isChecked()) {
                    AnalyticsLogger.getInstance().logEvent("Alarm Settings Screen", "Alarm checked", mItems.get((int)v.getTag()).getValue());
                }
            }
        });

        // Storing the checkbox as the row's tag lets the row click reach it without capturing the
        // holder.
        holder.rowRelative.setTag(holder.rowCheck);

        holder.rowRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox check = (CheckBox) v.getTag();
                // Toggling here fires the checked-change listener registered further down, which
                // updates the item.
                check.setChecked(!check.isChecked());

                if(check.isChecked()){
                    AnalyticsLogger.getInstance().logEvent("Alarm Settings Screen", "Alarm checked", mItems.get((int)check.getTag()).getValue());
                }
            }
        });


        // Registered only after setChecked above, so binding itself never writes back to the item.
        holder.rowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mItems.get((int)buttonView.getTag()).setPushNotification(isChecked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void reloadData(ArrayList<AlarmSetting> items){

        // Replaces the reference, so later checkbox changes go into the new list's objects.
        mItems = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(RecyclerItemOnClickListener listener){
        this.mItemOnClickListener = listener;
    }
}
