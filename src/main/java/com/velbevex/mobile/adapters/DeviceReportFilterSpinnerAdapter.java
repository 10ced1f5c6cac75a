/*
 * Spinner adapter for plain strings that draws only the drop-down rows with row_spinner; the
 * closed spinner keeps ArrayAdapter's own view built from the given resource.
 */
package com.velbevex.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevex.mobile.R;

import java.util.ArrayList;

/**
 * Filter spinner adapter class
 **/
public class DeviceReportFilterSpinnerAdapter extends ArrayAdapter<String> {

    private Activity mContext;
    private ArrayList<String> mItems;

    public DeviceReportFilterSpinnerAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        // Requires an Activity context for its layout inflater; any other context throws
        // ClassCastException here.
        mContext = (Activity) context;
        mItems = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_spinner, parent, false);
        }

        String text = mItems.get(position);
        // A null entry leaves a recycled row's previous text in place.
        if (text != null) {
            ((TextView) convertView.findViewById(R.id.spinner_text)).setText(text);
        }
        return convertView;
    }
}
