/*
 * Supplies spinner dropdown rows that show each string in the row_spinner layout. The closed
 * spinner uses the layout resource passed to the constructor through ArrayAdapter.
 */
package com.velbevex.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevex.mobile.R;

import java.util.ArrayList;

public class ProgramSettingSpinnerAdapter extends ArrayAdapter<String> {
    private ArrayList<String> mItems;
    private Activity mContext;

    public ProgramSettingSpinnerAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        // The context must be an Activity, or this cast throws ClassCastException; its layout
        // inflater builds the dropdown rows.
        mContext = (Activity) context;
        mItems = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A given convertView is reused, so a row is inflated only when none is offered.
        if (convertView == null)
            convertView = mContext.getLayoutInflater().inflate(R.layout.row_spinner, parent, false);

        String item = mItems.get(position);
        // A null entry skips setText, so the row keeps whatever text it already shows.
        if (item != null) {
            TextView itemTextView = convertView.findViewById(R.id.spinner_text);
            itemTextView.setText(item);
        }

        return convertView;
    }
}
