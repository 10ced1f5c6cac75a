package com.velbevex.mobile.adapters;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an alarm_list_swipe_layout row, whose root is the ConstraintLayout holding every
 * view of the row.
 */
public class AlarmSwipeViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout alarmRelativeLayout;

    public AlarmSwipeViewHolder(View view) {
        super(view);

        alarmRelativeLayout = (ConstraintLayout) view;
    }
}
