/*
 * Holds the row views of one device report filter entry (a clickable container, a label and a
 * checkbox), looked up once by id so the adapter can bind text and wire clicks without searching
 * again.
 */
package com.velbevex.mobile.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;

public class DeviceReportFilterViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout rowRelative;
    public TextView rowText;
    public CheckBox rowCheck;

    public DeviceReportFilterViewHolder(View view) {
        super(view);

        rowRelative = view.findViewById(R.id.device_report_filter_relative);
        rowText = view.findViewById(R.id.device_report_filter_text);
        rowCheck = view.findViewById(R.id.device_report_filter_checkbox);

        // A non-recyclable holder is never reused for another position, so the listeners and check
        // state bound to one row are not carried over to a different row.
        setIsRecyclable(false);
    }
}
