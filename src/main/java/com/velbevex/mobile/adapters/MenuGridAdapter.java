/*
 * Fills a grid with menu tiles, each showing the item's title, icon and a warning badge, and hands
 * tile clicks to the MenuManager with their item. Every getView call inflates a new tile and
 * ignores convertView, so no state from one item carries over to another.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.menu.MenuManager;
import com.velbevex.mobile.models.MenuItem;

import java.util.ArrayList;

public class MenuGridAdapter extends ArrayAdapter<MenuItem> {
    private Context mContext;
    private ArrayList<MenuItem> mValues;
    private MenuManager mMenuManager;

    public MenuGridAdapter(Context context, MenuManager menuManager, ArrayList<MenuItem> values) {
        super(context, R.layout.row_grid_menu_item, values);

        mContext = context;
        mMenuManager = menuManager;
        mValues = values;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With parent given and attachToRoot false, the XML layout params apply but the view is
        // not added to the parent here.
        View rowView = inflater.inflate(R.layout.row_grid_menu_item, parent, false);

        // The position indexes the same list handed to ArrayAdapter, so it stays within the
        // adapter's count.
        final MenuItem menuItem = mValues.get(position);

        TextView titleText = rowView.findViewById(R.id.title_text_view);
        titleText.setText(menuItem.getTitle());

        ImageView imageView = rowView.findViewById(R.id.icon_image_view);
        imageView.setImageResource(menuItem.getImageResourceId());

        TextView badgeView = rowView.findViewById(R.id.badge_text_view);
        final int warningCount = menuItem.getWarningCount();
        int badgeViewVisibility;
        // The badge shows only for a positive count: 3 shows "3", while 0 or a negative count
        // hides it.
        if (warningCount > 0) {
            badgeViewVisibility = View.VISIBLE;
        } else {
            badgeViewVisibility = View.GONE;
        }
        badgeView.setVisibility(badgeViewVisibility);
        // The text is set even when the badge is hidden, so the view always holds the current
        // count.
        badgeView.setText(String.valueOf(warningCount));

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenuManager.onMenuItemClicked(menuItem);
            }
        });

        return rowView;
    }

}
