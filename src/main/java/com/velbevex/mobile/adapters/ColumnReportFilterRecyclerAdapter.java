/*
 * Shows report filter choices as checkbox rows for items with a generic key type T, and keeps
 * mSelectedItems as the list of keys whose rows are checked. Each checkbox writes its state both
 * into the item's selected flag and into that key list. getSelectedItems hands the live list to
 * the caller.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.reports.ReportFilterSelectionItem;

import java.util.ArrayList;

/**
 * Filter column adapter class
 **/
public class ColumnReportFilterRecyclerAdapter <T> extends RecyclerView.Adapter<DeviceReportFilterViewHolder> {

    private ArrayList<ReportFilterSelectionItem<T>> mItems;
    private ArrayList<T> mSelectedItems;

    @SuppressWarnings("unchecked")
    public ColumnReportFilterRecyclerAdapter(ArrayList<ReportFilterSelectionItem<T>> items) {

        mItems = items;
        mSelectedItems = new ArrayList<>();
    }

    @Override
    public DeviceReportFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_device_report_filter_view, parent, false);
        return new DeviceReportFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceReportFilterViewHolder holder, int position) {

        final ReportFilterSelectionItem<T> item = mItems.get(position);

        holder.rowRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.rowCheck.setChecked(!holder.rowCheck.isChecked());
            }
        });

        // Set before setChecked below, so when a recycled checkbox changes state during binding,
        // the update goes to the new item and not the previous one. Items marked selected join
        // mSelectedItems when their row is bound this way.
        holder.rowCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(holder.rowCheck.isChecked()){

                    // The contains checks keep each key at most once, so repeated toggles neither
                    // duplicate a key nor leave one behind.
                    if(!mSelectedItems.contains(item.getKey())) {
                        mSelectedItems.add(item.getKey());
                    }
                }else{

                    if(mSelectedItems.contains(item.getKey())) {
                        mSelectedItems.remove(item.getKey());
                    }
                }
                item.setIsSelected(holder.rowCheck.isChecked());
            }
        });

        holder.rowCheck.setChecked(item.isSelected());
        holder.rowText.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Both lists are taken by reference, so the caller's selectedItems is the list this adapter
     * edits and returns.
     */
    public void reloadData(ArrayList<ReportFilterSelectionItem<T>> items, ArrayList<T> selectedItems) {
        mItems = items;
        mSelectedItems = selectedItems;
        notifyDataSetChanged();
    }

    public ArrayList<T> getSelectedItems(){
        return mSelectedItems;
    }
}
