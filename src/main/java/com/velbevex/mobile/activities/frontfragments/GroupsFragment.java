/*
 * Lets the user walk a tree of groups and confirm the group filter. openGroup sets the current
 * group, the title and the shown items, taking the GroupsFilter root groups when the group is null
 * and the group's children otherwise. Item clicks go down into groups that have children, and the
 * back button or system back climbs through getParent. At the root, back cancels the pending
 * GroupsFilter changes. Done applies those changes, removes the fragment, sends a local
 * "onGroupChanged" broadcast, refits the map and triggers the menu's back action.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.GroupsRecyclerAdapter;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.groups.Group;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

public class GroupsFragment extends FrontFragmentBase {

    private FrameLayout mFragmentContainer;
    private TextView mTitleText;

    private RecyclerView mGroupsRecyclerview;
    private Button mDoneButton;

    /**
     * Null means the root level is shown.
     */
    private Group mGroup;
    private GroupsRecyclerAdapter mGroupsRecyclerAdapter;

    /**
     * The list now shown; clicked positions from the adapter are indexes into it.
     */
    private ArrayList<Group> mItems;

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_groups;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        findControls(view);
        return view;
    }

    private void findControls(View view) {
        // Taken from the activity rather than this fragment's view; closeFragment hides it.
        mFragmentContainer = (FrameLayout) getActivity().findViewById(R.id.fragment_frame);
        mTitleText = (TextView) view.findViewById(R.id.groups_title_text);
        mGroupsRecyclerview = (RecyclerView) view.findViewById(R.id.groups_recyclerview);
        mDoneButton = (Button) view.findViewById(R.id.groups_done_btn);
        mDoneButton.setOnClickListener(mDoneButtonClicked);

        mGroupsRecyclerAdapter = new GroupsRecyclerAdapter(this, getActivity());
        mGroupsRecyclerview.setAdapter(mGroupsRecyclerAdapter);

        mGroupsRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mGroupsRecyclerview.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        // Always starts at the root level.
        openGroup(null);
    }

    private void openGroup(Group group) {
        mGroup = group;
        mTitleText.setText(mGroup == null ? getActivity().getString(R.string.menuBarGroups) : mGroup.getText());

        mItems = mGroup == null ? GroupsFilter.instance().getGroups() : mGroup.getChildren();
        mGroupsRecyclerAdapter.reloadData(mItems);
    }

    private View.OnClickListener mDoneButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Changes are applied before the fragment closes and before the broadcast is sent.
            GroupsFilter.instance().applyChanges();
            closeFragment();
            sendBroadcast();
            Repository.instance().getMainMap().fitToScreen(0);
            Repository.instance().getMenuManager().onBackButtonClicked();
        }
    };

    private void sendBroadcast() {
        Intent intent = new Intent("onGroupChanged");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    public void onItemClicked(int position) {
        if (mItems != null) {
            Group item = mItems.get(position);
            if(item != null) {
                // Only groups with children are opened; a click on a leaf group does nothing here.
                if(item.getChildren().size() > 0) {
                    openGroup(mItems.get(position));

                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Inside a group, back climbs one level. At the root it reopens the last menu fragment if
        // that was the vehicle list, otherwise it closes, and in every root case the pending
        // filter changes are cancelled.
        if (v == mBackButton) {
            if (mGroup != null) {
                openGroup(mGroup.getParent());
            } else {
                MenuItem lastMenuItem = Repository.instance().getMenuManager().getLastMenuItem();
                if (lastMenuItem != null) {
                    if (lastMenuItem.getFragment().getClass().equals(VehicleListFragment.class)) {
                        Repository.instance().getMenuManager().openLastFragment();
                    } else {
                        closeFragment();
                    }
                } else {
                    closeFragment();
                }
                GroupsFilter.instance().cancelChanges();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when it handled back by climbing a level; at the root it cancels pending
        // changes and returns false to leave the back press to the caller.
        if (mGroup != null) {
            openGroup(mGroup.getParent());
            return true;
        } else {
            GroupsFilter.instance().cancelChanges();
            return false;
        }
    }

    private void closeFragment() {
        // Removes the fragment and also hides the shared container, which stays in the activity.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        mFragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Closes without applying or cancelling filter changes.
     */
    public void onBackPressedGroupsFragment() {
        closeFragment();
    }
}
