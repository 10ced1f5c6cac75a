package com.velbevex.mobile.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.usercontrols.CheckBoxButton;

/**
 * Holder of a row_group_item row: the whole row, the arrow shown for groups with children, the
 * group icon, its three-state check and its name.
 */
public class GroupsTextViewHolder extends RecyclerView.ViewHolder {

    public View groupRelative;
    public View rightArrow;
    public ImageView groupIcon;
    public CheckBoxButton groupCheck;
    public TextView groupName;

    public GroupsTextViewHolder(View view) {
        super(view);

        groupRelative = view;
        rightArrow = view.findViewById(R.id.rightArrow);
        groupIcon = view.findViewById(R.id.groupIcon);
        groupCheck = view.findViewById(R.id.groupCheck);
        groupName = view.findViewById(R.id.groupName);
    }
}
