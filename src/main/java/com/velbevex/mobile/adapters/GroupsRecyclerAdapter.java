/*
 * Shows one level of the vehicle group tree, one row per group with a check button, its device
 * count and an arrow when it has children. A row tap passes its position to the fragment. A tap on
 * the check button toggles the group's temporary status, has GroupsFilter propagate it to children
 * and parents and refresh the all-vehicles group, then redraws every row. reloadData must run
 * before the list is shown, since the group list starts null.
 */
package com.velbevex.mobile.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.GroupsFragment;
import com.velbevex.mobile.models.serverresponses.groups.Group;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.usercontrols.CheckBoxButton;
import com.velbevex.mobile.usercontrols.CheckBoxButtonStatus;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Utils;

import java.util.ArrayList;

public class GroupsRecyclerAdapter extends RecyclerView.Adapter<GroupsTextViewHolder> {

    private ArrayList<Group> mGroups;
    private GroupsFragment mGroupsFragment;
    private Activity activity;

    public GroupsRecyclerAdapter(GroupsFragment fragment, Activity activity) {
        this.activity = activity;
        mGroupsFragment = fragment;
    }

    @Override
    public GroupsTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_item, parent, false);

        return new GroupsTextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupsTextViewHolder holder, int position) {
        final Group group = mGroups.get(holder.getAdapterPosition());

        // The arrow appears only for groups that have children, e.g. an empty children list hides
        // it.
        if (group.getChildren().size() == 0) {
            holder.rightArrow.setVisibility(View.GONE);
        } else {
            holder.rightArrow.setVisibility(View.VISIBLE);
        }

        // An icon resource of 0 means no icon, and the image view is removed from layout.
        if (group.getGroupIconResource() != 0) {
            holder.groupIcon.setImageResource(group.getGroupIconResource());
            holder.groupIcon.setVisibility(View.VISIBLE);
        } else {
            holder.groupIcon.setVisibility(View.GONE);
        }

        // The button keeps its group so the click handler can update it without knowing the row
        // position.
        holder.groupCheck.setGroup(group);
        holder.groupCheck.setStatus(group.getStatusTemp());
        holder.groupCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButtonClicked((CheckBoxButton) view);
            }
        });
        // The label is the group text plus the size of getAllDevices, e.g. "Trucks (12)" for a
        // group with 12 devices.
        holder.groupName.setText(String.format("%s (%d)", group.getText(), group.getAllDevices().size()));
        // The bind position is stored as a tag, and the click handler reads it back from the view.
        holder.groupRelative.setTag(position);
        holder.groupRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGroupsFragment.onItemClicked((Integer) view.getTag());
            }
        });
    }

    private void selectButtonClicked(CheckBoxButton button) {
        // Any status other than Unchecked becomes Unchecked, and only Unchecked becomes Checked.
        button.setStatus(button.getStatus() != CheckBoxButtonStatus.Unchecked ? CheckBoxButtonStatus.Unchecked : CheckBoxButtonStatus.Checked);
        button.getGroup().setStatusTemp(button.getStatus());
        // Pushes the new status down to the children and up to the parents, then refreshes the
        // all-vehicles group.
        GroupsFilter.instance().setChildrenStatusOfGroup(button.getGroup());
        GroupsFilter.instance().setParentStatusOfGroup(button.getGroup());
        GroupsFilter.instance().refreshAllVehiclesGroup(button.getGroup());
        // A full redraw is needed because rows other than the tapped one may have changed status.
        notifyDataSetChanged();

        // Only selections are logged, not deselections. A text resource of -1 skips logging
        // entirely.
        if (button.getGroup().getTextResource() != -1 && button.getStatus() == CheckBoxButtonStatus.Checked) {
            String name;
            // A nonzero resource id is resolved through Utils.getStringEn; with 0 the group's own
            // text is logged.
            if (button.getGroup().getTextResource() != 0)
                name = Utils.getStringEn(activity, button.getGroup().getTextResource());
            else
                name = button.getGroup().getText();
            AnalyticsLogger.getInstance().logEvent("Groups Screen", "Group item selected", name);
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    public void reloadData(ArrayList<Group> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }
}
