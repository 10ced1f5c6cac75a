package com.velbevex.mobile.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row click of a settings or report list: the row's position and its holder.
 */
public interface RecyclerItemOnClickListener {
    void onItemClicked(int position, RecyclerView.ViewHolder holder);
}
