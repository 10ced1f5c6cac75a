package com.velbevex.mobile.activities.frontfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.MenuListAdapter;
import com.velbevex.mobile.models.MenuItem;
import com.velbevex.mobile.models.serverresponses.userrights.UserRights;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;

import java.util.ArrayList;

/**
 * The "Others" cell of the menu grid. The grid shows the first four allowed items; this page lists
 * the allowed items after them. It is given the whole menu list on every grid refresh, possibly
 * before its view exists, so it keeps the list and filters it itself.
 */
public class OthersFragment extends FrontFragmentBase {

    /**
     * Number of menu items the grid shows before its Others cell.
     */
    private static final int GRID_ITEM_COUNT = 4;

    private ArrayList<MenuItem> mListViewItems = new ArrayList<>();
    private ListView mListView;

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarOthers);
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_others;
    }

    @Override
    protected String getClassName() {
        return getClass().getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mListView = view.findViewById(R.id.others_list_view);
        refreshList();
        return view;
    }

    /**
     * Keeps the items the user is allowed, after the ones the grid already shows.
     */
    public void setListViewItems(ArrayList<MenuItem> menuItems) {
        ArrayList<MenuItem> allowedItems = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            if (menuItem.getUserRights() == UserRights.None || Repository.instance().isUserHasRight(menuItem.getUserRights()))
                allowedItems.add(menuItem);
        }

        mListViewItems = new ArrayList<>();
        if (allowedItems.size() > GRID_ITEM_COUNT)
            mListViewItems.addAll(allowedItems.subList(GRID_ITEM_COUNT, allowedItems.size()));

        refreshList();
    }

    private void refreshList() {
        if (mListView != null && getActivity() != null)
            mListView.setAdapter(new MenuListAdapter(getActivity(), Repository.instance().getMenuManager(), mListViewItems));
    }
}
