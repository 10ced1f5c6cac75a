/*
 * Shows the report list as menu-style rows with each report's icon and name resource. Row taps go,
 * with the bind-time position and holder, to the listener set through setOnItemClickListener.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.reports.Report;

import java.util.ArrayList;

public class ReportListRecyclerAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    private ArrayList<Report> mItems;
    private RecyclerItemOnClickListener mOnClickListener;

    public ReportListRecyclerAdapter(ArrayList<Report> items) {
        mItems = items;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_menu_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ListItemViewHolder holder, final int position) {
        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called directly, so it must be set before any row can be tapped.
                mOnClickListener.onItemClicked(position, holder);
            }
        });

        // Both values are resource ids from the report, shown in the same row layout that
        // LabelsListRecyclerAdapter uses.
        holder.itemImage.setImageResource(mItems.get(position).getIconImageResource());
        holder.itemText.setText(mItems.get(position).getReportNameResource());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(RecyclerItemOnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
