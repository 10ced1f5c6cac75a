/*
 * Feeds an expandable search result list. Each group is a header, and its children are the list
 * stored in the map under that header. Header rows show an icon, a bold title with hit/total
 * counts from the SearchResult, and an arrow for the expanded state. Child rows show one line
 * whose text depends on the child's runtime type. setSearchResult must be called before headers
 * are drawn, and callers change the shared list and map and then call reloadData.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.SearchHeaderItem;
import com.velbevex.mobile.models.serverresponses.search.Address;
import com.velbevex.mobile.models.serverresponses.search.Group;
import com.velbevex.mobile.models.serverresponses.search.Region;
import com.velbevex.mobile.models.serverresponses.search.SearchResult;
import com.velbevex.mobile.models.serverresponses.search.Vehicle;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchExpandableListViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<SearchHeaderItem> mHeaderList;
    /**
     * The map is kept by reference, so changes the caller makes show up after reloadData.
     */
    private HashMap<SearchHeaderItem, ArrayList<?>> mDataList;
    /**
     * Supplies the hit and total counts for header titles. It stays null until setSearchResult is
     * called.
     */
    private SearchResult mSearchResult;

    public SearchExpandableListViewAdapter(Context context, ArrayList<SearchHeaderItem> headerList,
                                           HashMap<SearchHeaderItem, ArrayList<?>> dataList) {
        mContext = context;
        mHeaderList = headerList;
        mDataList = dataList;
    }

    @Override
    public int getGroupCount() {
        return mHeaderList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing map, a null header or no entry for a header all count as zero children, so
        // such a group opens empty.
        if (mDataList != null && mHeaderList.get(groupPosition) != null && mDataList.get(mHeaderList.get(groupPosition)) != null) {
            return mDataList.get(mHeaderList.get(groupPosition)).size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mHeaderList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount, this expects the entry to exist; the list asks only for
        // positions below that count.
        return mDataList.get(mHeaderList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, and hasStableIds reports false, so ids are not kept across data
        // changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SearchHeaderItem headerTitle = (SearchHeaderItem) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the XML root's layout params are not applied.
            convertView = inflater.inflate(R.layout.expandable_list_header_layout, null);
        }

        ImageView headerIcon = convertView.findViewById(R.id.expandable_header_icon);
        headerIcon.setImageResource(headerTitle.getHeaderIconResource());

        TextView headerSubTitle = convertView.findViewById(R.id.expandable_header_text);
        headerSubTitle.setTypeface(null, Typeface.BOLD);

        // The count text is rebuilt on every bind, so a new SearchResult appears once the list
        // redraws.
        headerSubTitle.setText(getTextAndCount(groupPosition, mSearchResult));

        ImageView headerArrow = convertView.findViewById(R.id.expandable_header_arrow);

        // ic_closearrow marks an expanded group and ic_openarrow a collapsed one.
        if (isExpanded)
            headerArrow.setImageResource(R.drawable.ic_closearrow);
        else
            headerArrow.setImageResource(R.drawable.ic_openarrow);

        return convertView;
    }

    private String getTextAndCount(int index, SearchResult result) {
        SearchHeaderItem item = (SearchHeaderItem) getGroup(index);
        String header = mContext.getString(item.getHeaderStringResource());

        String textAndCount = null;

        // Counts are chosen by header position, not by header item, so the header list must keep
        // this order. Position 0 takes vehicle counts, 2 group counts and 3 region counts, 1 gets
        // the bare title, and any other position returns null. E.g. 4 hits out of 120 vehicles
        // make header 0 read the title followed by "(4/120)".
        switch (index) {
            case 0:
                textAndCount = header + " " + String.format("(%s/%s)", result.getVehicles().getHit(), result.getVehicles().getTotal());
                break;
            case 1:
                textAndCount = header;
                break;
            case 2:
                textAndCount = header + " " + String.format("(%s/%s)", result.getGroups().getHit(), result.getGroups().getTotal());
                break;
            case 3:
                textAndCount = header + " " + String.format("(%s/%s)", result.getRegions().getHit(), result.getRegions().getTotal());
                break;
        }

        return textAndCount;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child is fetched again on every bind, and convertView is reused when the list offers
        // one.
        Object object = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.expandable_list_item_layout, null);
        }

        TextView childText = convertView.findViewById(R.id.expandable_item_text);

        if (object instanceof Vehicle) {
            Vehicle vehicle = (Vehicle) object;
            // Vehicle rows read driver (plate) (node), and a null driver or plate becomes an empty
            // string. E.g. no driver, plate "X" and node 7 give " (X) (7)".
            childText.setText(String.format("%s (%s) (%s)",
                    vehicle.getDriver() != null ? vehicle.getDriver() : "",
                    vehicle.getLicensePlate() != null ? vehicle.getLicensePlate() : "",
                    vehicle.getNode()));
        } else if (object instanceof Address)
            childText.setText(((Address) object).getAddress());
        else if (object instanceof Region)
            childText.setText(((Region) object).getName());
        else if (object instanceof Group)
            childText.setText(((Group) object).getText());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only notifies the list; callers change the header list and map they passed in before calling
     * this.
     */
    public void reloadData() {
        notifyDataSetChanged();
    }

    /**
     * Does not redraw by itself; calling reloadData afterwards makes headers show the new counts.
     */
    public void setSearchResult(SearchResult result) {
        mSearchResult = result;
    }
}
