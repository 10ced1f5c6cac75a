/*
 * Spinner adapter that shows the title of each DateReportFilterDate in the row_spinner layout,
 * both in the closed spinner and in its drop-down list.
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
import com.velbevex.mobile.models.reports.filters.DateReportFilterDate;

import java.util.ArrayList;

/**
 * Filter date adapter class
 **/
public class DateReportFilterSpinnerAdapter extends ArrayAdapter<DateReportFilterDate> {

    private Activity mContext;
    /**
     * Same list passed to ArrayAdapter, so positions here match the adapter's count.
     */
    private ArrayList<DateReportFilterDate> mItems;

    public DateReportFilterSpinnerAdapter(Context context, int resource, ArrayList<DateReportFilterDate> items) {
        super(context, resource, items);
        // The context must be an Activity; any other context makes this cast throw a
        // ClassCastException.
        this.mContext = (Activity) context;
        mItems = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_spinner, parent, false);
        }

        String text = mItems.get(position).getTitle();
        // A null title leaves a recycled row showing its old text.
        if (text != null) {
            ((TextView) convertView.findViewById(R.id.spinner_text)).setText(text);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Same binding as getView, so closed and open spinner rows look alike.
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_spinner, parent, false);
        }

        String text = mItems.get(position).getTitle();
        if (text != null) {
            ((TextView) convertView.findViewById(R.id.spinner_text)).setText(text);
        }
        return convertView;
    }
}
