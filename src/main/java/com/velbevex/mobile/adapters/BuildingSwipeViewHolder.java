package com.velbevex.mobile.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

/**
 * Holder of a building_swipe_layout row, whose root is the SwipeLayout.
 */
public class BuildingSwipeViewHolder extends RecyclerView.ViewHolder {

    public SwipeLayout swipeLayout;

    public BuildingSwipeViewHolder(View view) {
        super(view);

        swipeLayout = (SwipeLayout) view;
    }
}
