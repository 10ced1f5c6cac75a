/*
 * Base adapter for icon-and-title menus. Subclasses give the row count and, per position, an image
 * and a text resource id. This class inflates row_list_menu_item rows, binds them and forwards
 * taps. The listener is optional and may be set at any time, since each tap reads the current
 * field.
 */
package com.velbevex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;

/**
 * A settings menu list: rows of an icon and a title from resource ids. A tap hands the row's
 * position to the listener.
 */
abstract class SettingsMenuAdapter extends RecyclerView.Adapter<ListItemViewHolder> {
    private RecyclerItemOnClickListener mOnClickListener;

    abstract int getImageResource(int position);

    abstract int getTextResource(int position);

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
                // Taps are ignored while no listener is set. The position passed is the one from
                // this holder's last bind.
                if (mOnClickListener != null)
                    mOnClickListener.onItemClicked(position, holder);
            }
        });
        holder.itemImage.setImageResource(getImageResource(position));
        holder.itemText.setText(getTextResource(position));
    }

    public void setOnItemClickListener(RecyclerItemOnClickListener onItemClickListener) {
        mOnClickListener = onItemClickListener;
    }
}
