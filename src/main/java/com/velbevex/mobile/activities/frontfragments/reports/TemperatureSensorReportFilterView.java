/*
 * Shows a report filter as a list of checkbox rows taken from the temperature sensor filter, and
 * writes the ticked rows back into it. init finds the recycler and sets its layout, setFilter
 * builds an adapter from the filter's checkboxes and attaches it, and fillFilter then replaces the
 * filter's selected checkboxes with the adapter's selected items.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.ColumnReportFilterRecyclerAdapter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.reports.filters.TemperatureSensorReportFilter;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;

public class TemperatureSensorReportFilterView extends ReportFilterViewBase {

    private TemperatureSensorReportFilter mFilter;

    private Context mContext;

    private RecyclerView mRecyclerView;
    private ColumnReportFilterRecyclerAdapter<Integer> mAdapter;

    public TemperatureSensorReportFilterView(Context context) {
        super(context);
    }

    public TemperatureSensorReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureSensorReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        mContext = context;
        findControls();
    }

    private void findControls() {
        mRecyclerView = (RecyclerView) findViewById(R.id.temperature_sensor_report_filter_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1, R.drawable.item_divider));
    }

    @Override
    public void setFilter(ReportFilterBase filterBase) {
        mFilter = (TemperatureSensorReportFilter) filterBase;
        // With a null filter no adapter is attached, and fillFilter later does nothing because
        // mFilter is null.
        if (filterBase != null) {
            mAdapter = new ColumnReportFilterRecyclerAdapter<Integer>(mFilter.getCheckboxes());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void fillFilter() {
        if (mFilter != null) {
            // Clearing first leaves the filter holding exactly the current selection, with nothing
            // left from an earlier fill.
            mFilter.getSelectedCheckboxes().clear();
            mFilter.getSelectedCheckboxes().addAll(mAdapter.getSelectedItems());
        }
    }

    @Override
    public String validate() {
        // Any selection, including none, is accepted.
        return null;
    }
}
