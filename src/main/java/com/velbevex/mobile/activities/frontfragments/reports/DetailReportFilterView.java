/*
 * Edits a DetailReportFilter through two checkboxes, one per detail option. init creates the boxes
 * and must run before setFilter, which dereferences them. setFilter shows each box only when the
 * filter offers that option and loads its current value. fillFilter writes both box states back
 * into the same filter object, and validate always accepts.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.velbevex.mobile.R;
import com.velbevex.mobile.models.reports.filters.DetailReportFilter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;

/**
 * Filter view with the report's detail options, one checkbox each; only the options the filter
 * offers are shown. Any choice is valid.
 */
public class DetailReportFilterView extends ReportFilterViewBase {

    /**
     * The filter being edited. setFilter replaces it and fillFilter writes into it; while it is
     * null, fillFilter does nothing.
     */
    private DetailReportFilter mFilter;

    private CheckBox mDetailCheckBox;
    private CheckBox mDetailStbCheckBox;

    public DetailReportFilterView(Context context) {
        super(context);
    }

    public DetailReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the two checkboxes inside this view.
     */
    public void init(Context context) {
        // A vertical LinearLayout stacks the two boxes; added straight to the RelativeLayout
        // parent, both would sit at its top-left corner.
        LinearLayout linear = new LinearLayout(context);
        linear.setOrientation(LinearLayout.VERTICAL);
        addView(linear, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDetailCheckBox = new CheckBox(context);
        mDetailCheckBox.setText(R.string.reportFilterDetail);
        linear.addView(mDetailCheckBox);

        mDetailStbCheckBox = new CheckBox(context);
        mDetailStbCheckBox.setText(R.string.reportFilterDetailStb);
        linear.addView(mDetailStbCheckBox);
    }

    @Override
    public void setFilter(ReportFilterBase filterBase) {
        // The cast throws ClassCastException if this step is handed a filter of another type. A
        // null filter passes the cast and leaves the boxes as they were.
        mFilter = (DetailReportFilter) filterBase;
        if (mFilter != null) {
            // Hidden boxes keep the value loaded here, and fillFilter writes both boxes back
            // regardless, so an option the filter does not offer round-trips its stored value.
            mDetailCheckBox.setVisibility(mFilter.hasDetail() ? View.VISIBLE : View.GONE);
            mDetailCheckBox.setChecked(mFilter.isDetail());
            mDetailStbCheckBox.setVisibility(mFilter.hasDetailStb() ? View.VISIBLE : View.GONE);
            mDetailStbCheckBox.setChecked(mFilter.isDetailStb());
        }
    }

    @Override
    public void fillFilter() {
        if (mFilter != null) {
            mFilter.setIsDetail(mDetailCheckBox.isChecked());
            mFilter.setIsDetailStb(mDetailStbCheckBox.isChecked());
        }
    }

    @Override
    public String validate() {
        // Every combination of the two boxes, including both unticked, is accepted.
        return null;
    }
}
