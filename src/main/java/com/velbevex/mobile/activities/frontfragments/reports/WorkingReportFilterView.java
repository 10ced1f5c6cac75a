/*
 * Presents the working report filter's checkboxes as a list and copies the user's ticks back into
 * the filter. The view must be initialised with init, which locates the recycler, before setFilter
 * supplies the filter whose checkboxes feed a new adapter; fillFilter reads that adapter's
 * selected items into the filter.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.ColumnReportFilterRecyclerAdapter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.reports.filters.WorkingReportFilter;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;

public class WorkingReportFilterView extends ReportFilterViewBase {

    private WorkingReportFilter mFilter;

    private Context mContext;

    private RecyclerView mRecyclerView;
    private ColumnReportFilterRecyclerAdapter<Integer> mAdapter;

    public WorkingReportFilterView(Context context) {
        super(context);
    }

    public WorkingReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WorkingReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Context context) {
        mContext = context;
        findControls();
    }

    private void findControls() {
        mRecyclerView = (RecyclerView) findViewById(R.id.working_report_filter_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1, R.drawable.item_divider));
    }

    @Override
    public void setFilter(ReportFilterBase filterBase) {
        mFilter = (WorkingReportFilter) filterBase;
        // A null filter attaches no adapter and leaves mFilter null, which makes the later
        // fillFilter a no-op.
        if (filterBase != null) {
            mAdapter = new ColumnReportFilterRecyclerAdapter<Integer>(mFilter.getCheckboxes());
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    public void fillFilter() {
        if (mFilter != null) {
            // The old selection is dropped before copying, so repeated fills do not pile up
            // duplicates.
            mFilter.getSelectedCheckboxes().clear();
            mFilter.getSelectedCheckboxes().addAll(mAdapter.getSelectedItems());
        }
    }

    @Override
    public String validate() {
        // There is no required choice here, so an empty selection still passes.
        return null;
    }
}
