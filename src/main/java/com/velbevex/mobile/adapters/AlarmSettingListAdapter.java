package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.SettingsMenuItemAlarmLabels;

import java.util.ArrayList;

/**
 * Lists the alarm settings categories, each with an icon and a title from resource ids. A tap hands the row's position to the listener.
 */
public class AlarmSettingListAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    private ArrayList<SettingsMenuItemAlarmLabels> mItems;
    private RecyclerItemOnClickListener mOnClickListener;

    public AlarmSettingListAdapter(ArrayList<SettingsMenuItemAlarmLabels> items) {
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
                if (mOnClickListener != null)
                    mOnClickListener.onItemClicked(position, holder);
            }
        });
        holder.itemImage.setImageResource(mItems.get(position).getImageResource());
        holder.itemText.setText(mItems.get(position).getTextResource());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(RecyclerItemOnClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }
}
