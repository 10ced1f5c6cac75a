package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.velbevex.mobile.models.reports.filters.ReportFilterBase;

/**
 * One step of the report wizard. The step edits the filter it is given, copies its input back
 * into the filter before the report starts, and checks that input before the wizard moves on.
 */
public abstract class ReportFilterViewBase extends RelativeLayout {

    public ReportFilterViewBase(Context context) {
        super(context);
    }

    public ReportFilterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportFilterViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the given filter; null clears the step.
     */
    public abstract void setFilter(ReportFilterBase filter);

    /**
     * Copies the input into the filter.
     */
    public abstract void fillFilter();

    /**
     * Returns null when the input is valid, otherwise the message to show.
     */
    public abstract String validate();
}
