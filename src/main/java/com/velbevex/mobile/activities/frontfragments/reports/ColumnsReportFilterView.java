/*
 * A report filter panel with up to three tab buttons (columns, alarms, packages) that share one
 * RecyclerView, whose adapter is swapped to match the selected tab. init must run before
 * setFilter, because it creates the visible-button list and looks up the views. setFilter shows
 * only the tabs whose category is visible and has entries, builds a selection adapter for each
 * shown tab and selects the first one. fillFilter copies each adapter's selected items back into
 * the filter, and validate requires a selection among alarms or packages.
 */
package com.velbevex.mobile.activities.frontfragments.reports;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.adapters.ColumnReportFilterRecyclerAdapter;
import com.velbevex.mobile.models.reports.filters.ColumnsReportFilter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;

import java.util.ArrayList;

public class ColumnsReportFilterView extends ReportFilterViewBase {

    private Button mColumsButton;
    private Button mAlarmsButton;
    private Button mPacketsButton;
    private Button mSelectedButton;
    private RecyclerView mRecyclerView;
    /**
     * The filter passed to the last non-null setFilter call; fillFilter writes the user's choices
     * into its selected lists.
     */
    private ColumnsReportFilter mFilter;
    /**
     * Buttons shown by the last setFilter, in columns, alarms, packages order; the first is
     * auto-selected, and only these are reset on a click.
     */
    private ArrayList<Button> mVisibleButtons;
    /**
     * Each adapter is null when its category was hidden or empty, which makes fillFilter leave
     * that category's selected list alone.
     */
    private ColumnReportFilterRecyclerAdapter<String> mColumnsRecyclerAdapter;
    private ColumnReportFilterRecyclerAdapter<Integer> mAlarmsRecyclerAdapter;
    private ColumnReportFilterRecyclerAdapter<Integer> mPackagesRecyclerAdapter;

    private Context mContext;

    public ColumnsReportFilterView(Context context) {
        super(context);
    }

    public ColumnsReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnsReportFilterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Initializing ColumnsReportFilterView
     *
     * @param context Context used by the list and its decoration
     */

    public void init(Context context) {
        // Kept for the layout manager, the divider and the validation message strings.
        mContext = context;
        mVisibleButtons = new ArrayList<>();
        findControls();
    }

    /**
     * Find Views in layout
     */

    private void findControls() {
        // Views are looked up in this view's own hierarchy, so the layout holding these ids must
        // already be inflated into it.
        mRecyclerView = (RecyclerView) findViewById(R.id.columns_report_filter_recycler);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1, R.drawable.item_divider));
        mColumsButton = (Button) findViewById(R.id.columns_report_filter_columns_btn);
        mAlarmsButton = (Button) findViewById(R.id.columns_report_filter_alarms_btn);
        mPacketsButton = (Button) findViewById(R.id.columns_report_filter_packets_btn);
        // All three buttons share one listener, which routes every tab click through
        // selectButtonClicked.
        mColumsButton.setOnClickListener(mBtnsOnClickListener);
        mAlarmsButton.setOnClickListener(mBtnsOnClickListener);
        mPacketsButton.setOnClickListener(mBtnsOnClickListener);
    }

    private View.OnClickListener mBtnsOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            selectButtonClicked((Button) v);
        }
    };

    /**
     * Select the Button which is clicked
     *
     * @param selectedButton Selected button
     */

    private void selectButtonClicked(Button selectedButton) {
        // Example: with columns and packages shown, clicking packages gives both dark text and no
        // selection, then marks packages selected with white text.
        for (Button btn : mVisibleButtons) {
            btn.setTextColor(Color.parseColor("#172C3F"));
            btn.setSelected(false);
        }
        mSelectedButton = selectedButton;
        mSelectedButton.setSelected(true);
        mSelectedButton.setTextColor(Color.parseColor("#FFFFFF"));
        // Each tab keeps its own adapter, and fillFilter reads selections from all of them, so
        // choices made on one tab persist while another tab is shown.
        switch (mSelectedButton.getId()) {
            case R.id.columns_report_filter_alarms_btn:
                mRecyclerView.setAdapter(mAlarmsRecyclerAdapter);
                break;
            case R.id.columns_report_filter_columns_btn:
                mRecyclerView.setAdapter(mColumnsRecyclerAdapter);
                break;
            case R.id.columns_report_filter_packets_btn:
                mRecyclerView.setAdapter(mPackagesRecyclerAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Hides all columns of ColumnsReportFilterView
     */

    private void hideAllColumns() {
        mColumsButton.setVisibility(View.GONE);
        mAlarmsButton.setVisibility(View.GONE);
        mPacketsButton.setVisibility(View.GONE);
    }

    /**
     * Setting report's filter to ColumnsReportFilterView
     *
     * @param reportFilterBase ColumnsReportFilter
     */

    @Override
    public void setFilter(ReportFilterBase reportFilterBase) {
        if (reportFilterBase != null) {
            mFilter = (ColumnsReportFilter) reportFilterBase;
            // Everything is reset before rebuilding, so tabs and adapters from a previously set
            // filter cannot carry over into this one.
            hideAllColumns();
            mVisibleButtons.clear();
            mColumnsRecyclerAdapter = null;
            mAlarmsRecyclerAdapter = null;
            mPackagesRecyclerAdapter = null;
            // A tab appears only when its category is both visible and non-empty; for example,
            // visible columns with no entries get no button and no adapter.
            if (mFilter.isColumnsVisible() && mFilter.hasColumns()) {
                mColumsButton.setVisibility(View.VISIBLE);
                mVisibleButtons.add(mColumsButton);
                mColumnsRecyclerAdapter = new ColumnReportFilterRecyclerAdapter<>(mFilter.getColumns());
            }
            if (mFilter.isAlarmsVisible() && mFilter.hasAlarms()) {
                mAlarmsButton.setVisibility(View.VISIBLE);
                mVisibleButtons.add(mAlarmsButton);
                mAlarmsRecyclerAdapter = new ColumnReportFilterRecyclerAdapter<>(mFilter.getAlarms());
            }
            if (mFilter.isPackagesVisible() && mFilter.hasPackages()) {
                mPacketsButton.setVisibility(View.VISIBLE);
                mVisibleButtons.add(mPacketsButton);
                mPackagesRecyclerAdapter = new ColumnReportFilterRecyclerAdapter<>(mFilter.getPackages());
            }
            // Selecting the first shown button also attaches its adapter; when no category
            // qualifies, no button is selected.
            if (mVisibleButtons.size() > 0)
                selectButtonClicked(mVisibleButtons.get(0));
        }
    }

    /**
     * Filling report's filter to ColumnsReportFilterView
     */

    @Override
    public void fillFilter() {
        // Existing selected lists are cleared and refilled in place rather than replaced.
        if (mFilter != null) {
            if (mColumnsRecyclerAdapter != null) {
                mFilter.getSelectedColumns().clear();
                mFilter.getSelectedColumns().addAll(mColumnsRecyclerAdapter.getSelectedItems());
            }
            if (mAlarmsRecyclerAdapter != null) {
                mFilter.getSelectedAlarms().clear();
                mFilter.getSelectedAlarms().addAll(mAlarmsRecyclerAdapter.getSelectedItems());
            }
            if (mPackagesRecyclerAdapter != null) {
                mFilter.getSelectedPackages().clear();
                mFilter.getSelectedPackages().addAll(mPackagesRecyclerAdapter.getSelectedItems());
            }
        }
    }

    /**
     * Validate user's selected filters.
     *
     * @return null if validated successfully, otherwise an error message.
     */

    @Override
    public String validate() {
        try {
            // alarmsValid becomes false only when alarms qualify for a tab and none is chosen;
            // packages are consulted only in that case. Example: alarms shown with none picked and
            // packages shown with two picked gives false, then true, so the result is null. Hidden
            // or empty alarms pass regardless of packages.
            boolean alarmsValid = true;
            boolean packagesValid = false;
            if (mFilter.hasAlarms() && mFilter.isAlarmsVisible() && mAlarmsRecyclerAdapter.getSelectedItems().size() <= 0) {
                alarmsValid = false;
            }
            if (!alarmsValid && mFilter.hasPackages() && mFilter.isPackagesVisible()) {
                packagesValid = mPackagesRecyclerAdapter.getSelectedItems().size() > 0;
            }
            return (alarmsValid || packagesValid) ? null : mContext.getString(R.string.pleaseSelectAlarmOrPackage);
        } catch (Exception ex) {
            return mContext.getString(R.string.commonError);
        }
    }
}
