/*
 * Adapts a list of string resource ids for a spinner. getView and getDropDownView share one row
 * builder, so the closed spinner and its dropdown look alike. The layout given to the constructor
 * must contain a TextView with id spinner_text.
 */
package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velbevex.mobile.R;

import java.util.ArrayList;

/**
 * Spinner of suggestion categories. Items are string resource ids; both the closed spinner and the
 * dropdown rows show the string.
 */
public class SuggestionSpinnerAdapter extends ArrayAdapter<Integer> {

    private Context mContext;
    private int mResource;
    private ArrayList<Integer> mItems;

    public SuggestionSpinnerAdapter(Context context, int resource, ArrayList<Integer> items) {
        super(context, resource, items);
        mContext = context;
        mResource = resource;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    private View getRowView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced, so every row here comes
        // from mResource.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.spinner_text)).setText(mItems.get(position));
        return convertView;
    }
}
