/*
 * Fills a vertical menu list with rows of icon, title and forward arrow, and sends each row click
 * with its item to the MenuManager. A new row is inflated on every getView call, so an arrow
 * hidden on one row never shows up hidden on another.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.menu.MenuManager;
import com.velbevex.mobile.models.MenuItem;

import java.util.ArrayList;

public class MenuListAdapter extends ArrayAdapter<MenuItem> {
    private Context mContext;
    private ArrayList<MenuItem> mValues;
    private MenuManager mMenuManager;

    public MenuListAdapter(Context context, MenuManager menuManager, ArrayList<MenuItem> values) {
        super(context, R.layout.row_list_menu_item, values);

        mContext = context;
        mMenuManager = menuManager;
        mValues = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against parent without attaching keeps the row's XML layout params.
        View rowView = inflater.inflate(R.layout.row_list_menu_item, parent, false);

        final ImageView imageView = rowView.findViewById(R.id.icon_image_view);
        ImageView forwardImage = rowView.findViewById(R.id.icon_forward);
        TextView titleText = rowView.findViewById(R.id.title_text_view);

        // The position indexes the same list passed to ArrayAdapter, so it matches the adapter's
        // count.
        final MenuItem menuItem = mValues.get(position);

        imageView.setImageResource(menuItem.getImageResourceId());
        titleText.setText(menuItem.getTitle());


        // The exit item shows no forward arrow; it is recognized by comparing its title.
        if (menuItem.getTitle().equals(ResourceHelper.getString(R.string.commonExit)))
            forwardImage.setVisibility(View.GONE);

        // The click handler holds the item bound to this row, not a position, so it always reports
        // that item.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuManager.onMenuItemClicked(menuItem);
            }
        });

        return rowView;
    }
}
