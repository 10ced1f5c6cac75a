/*
 * Binds settings label entries to menu rows showing an icon and text taken from resource ids. Row
 * taps go, with position and holder, to an optional listener set through setOnItemClickListener.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.SettingsMenuItemLabels;

import java.util.ArrayList;

public class LabelsListRecyclerAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    private ArrayList<SettingsMenuItemLabels> mItems;
    private RecyclerItemOnClickListener mOnClickListener;

    public LabelsListRecyclerAdapter(ArrayList<SettingsMenuItemLabels> items) {
        mItems = items;
    }

    @NonNull
    @Override
    public ListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list_menu_item, parent, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ListItemViewHolder holder, final int position) {
        // The position is captured when the row is bound and is handed to the listener as is.
        holder.itemRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional: without one, taps do nothing. It is read at click
                // time, so setting it after binding still takes effect.
                if (mOnClickListener != null)
                    mOnClickListener.onItemClicked(position, holder);
            }
        });
        // Both model values are resource ids, resolved by the image and text views.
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
