package com.velbevex.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner of history time intervals. Items are string resource ids. The row layout's root is a
 * TextView, because the history screen reads the selected view's text.
 */
public class SelectedVehicleHistorySpinnerAdapter extends ArrayAdapter<Integer> {

    private Context mContext;
    private int mResource;
    private Integer[] mItems;

    public SelectedVehicleHistorySpinnerAdapter(Context context, int resource, Integer[] items) {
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
        TextView textView = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mResource, parent, false));
        textView.setText(mItems[position]);
        return textView;
    }
}
