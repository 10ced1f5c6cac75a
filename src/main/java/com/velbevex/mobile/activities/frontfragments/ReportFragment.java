/*
 * Runs a step-by-step report wizard. The user picks a report from a list, fills in that report's
 * visible filters one screen at a time, and then the report is requested and its rows are shown in
 * a grid. A click on a list item builds mFilterViews, an ordered list of screens that begins with
 * the selection view and ends with the result view. mCurrentViewIndex marks the visible screen,
 * and openNextView, openPreviousView and the back handler move it. The Next/Start button validates
 * each filter screen before moving on. On the last filter screen, startReport sends either one
 * request or one per selected device, and the responses build the grid headers, size the columns
 * and fill the grid.
 */
package com.velbevex.mobile.activities.frontfragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.frontfragments.reports.ColumnsReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.DateReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.DetailReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.DeviceReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.ReportFilterViewBase;
import com.velbevex.mobile.activities.frontfragments.reports.SpeedTemperatureReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.TemperatureSensorReportFilterView;
import com.velbevex.mobile.activities.frontfragments.reports.WorkingReportFilterView;
import com.velbevex.mobile.adapters.RecyclerItemOnClickListener;
import com.velbevex.mobile.adapters.ReportListRecyclerAdapter;
import com.velbevex.mobile.grid.GridHeaderItem;
import com.velbevex.mobile.grid.GridItemViewType;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.models.reports.Report;
import com.velbevex.mobile.models.reports.ReportFilters;
import com.velbevex.mobile.models.reports.ReportType;
import com.velbevex.mobile.models.reports.filters.ColumnsReportFilter;
import com.velbevex.mobile.models.reports.filters.DateReportFilter;
import com.velbevex.mobile.models.reports.filters.DetailReportFilter;
import com.velbevex.mobile.models.reports.filters.DeviceReportFilter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.reports.filters.SpeedTemperatureReportFilter;
import com.velbevex.mobile.models.reports.filters.TemperatureSensorReportFilter;
import com.velbevex.mobile.models.reports.filters.WorkingReportFilter;
import com.velbevex.mobile.models.serverresponses.report.ReportColumn;
import com.velbevex.mobile.models.serverresponses.report.ReportResponse;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.usercontrols.DividerItemDecoration;
import com.velbevex.mobile.usercontrols.FrontFragmentBase;
import com.velbevex.mobile.utils.AnalyticsLogger;
import com.velbevex.mobile.utils.Constants;
import com.velbevex.mobile.utils.Utils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class ReportFragment extends FrontFragmentBase {
    private View mSelfView;
    private Button mNextDoneButton;

    private RelativeLayout mReportSelectionView;
    private RecyclerView mReportRecycler;
    private ReportListRecyclerAdapter mRecyclerAdapter;
    private DeviceReportFilterView mDeviceReportFilterView;
    private DateReportFilterView mDateReportFilterView;
    private ColumnsReportFilterView mColumnsReportFilterView;
    private SpeedTemperatureReportFilterView mSpeedTemperatureReportFilterView;
    private DetailReportFilterView mDetailReportFilterView;
    private TemperatureSensorReportFilterView mTemperatureSensorReportFilterView;
    private WorkingReportFilterView mWorkingReportFilterView;

    private RelativeLayout mReportResultView;
    private GridView<JsonObject> mResultGrid;

    /**
     * Catalogue of selectable reports built by fillHash. Positions in the report list index
     * directly into it.
     */
    private ArrayList<Report> mReports;
    private Report mSelectedReport;
    /**
     * Ordered wizard screens for the selected report: the selection view at 0, then one view per
     * visible filter, then the result view last. It is rebuilt on every report click.
     */
    private ArrayList<View> mFilterViews;
    /**
     * Grid column headers, rebuilt from the server's column list on a successful response and
     * resized by setGridColumnWidth before the grid is filled.
     */
    private ArrayList<GridHeaderItem> mReportResultHeaders;
    /**
     * Position in mFilterViews of the screen now visible. 0 means the report list.
     */
    private int mCurrentViewIndex;
    private ArrayList<JsonObject> mReportResults;
    private int mCurrentLoopIndex;
    private int mCurrentTakeIndex;
    private int mPageSize;
    private int mLastFetchedDataCount;

    /**
     * Rebuilds the wizard for the clicked report and moves from the list at index 0 to index 1.
     */
    private RecyclerItemOnClickListener mRecyclerItemClickedListener = new RecyclerItemOnClickListener() {
        @Override
        public void onItemClicked(int position, RecyclerView.ViewHolder viewHolder) {

            mSelectedReport = mReports.get(position);
            mTitleText.setText(getActivity().getString(mSelectedReport.getReportNameResource()));

            // Clearing every filter view first leaves the views this report does not use without a
            // filter from an earlier selection.
            mDeviceReportFilterView.setFilter(null);
            mDateReportFilterView.setFilter(null);
            mColumnsReportFilterView.setFilter(null);
            mSpeedTemperatureReportFilterView.setFilter(null);
            mDetailReportFilterView.setFilter(null);
            mTemperatureSensorReportFilterView.setFilter(null);
            mWorkingReportFilterView.setFilter(null);

            mFilterViews.clear();
            mFilterViews.add(mReportSelectionView);

            // Views are appended in the order the report lists its filters, so that order becomes
            // the screen order, and hidden filters get no screen. For example, a report with
            // visible device and date filters yields [selection, device, date, result].
            for (ReportFilterBase filter : mSelectedReport.getFilters()) {
                if (filter.isVisible()) {

                    if (filter instanceof DeviceReportFilter) {
                        mDeviceReportFilterView.setFilter(filter);
                        mFilterViews.add(mDeviceReportFilterView);
                    }

                    if (filter instanceof DateReportFilter) {
                        mDateReportFilterView.setFilter(filter);
                        mFilterViews.add(mDateReportFilterView);
                    }

                    if (filter instanceof ColumnsReportFilter) {
                        mColumnsReportFilterView.setFilter(filter);
                        mFilterViews.add(mColumnsReportFilterView);
                    }

                    if (filter instanceof SpeedTemperatureReportFilter) {
                        mSpeedTemperatureReportFilterView.setFilter(filter);
                        mFilterViews.add(mSpeedTemperatureReportFilterView);
                    }

                    if (filter instanceof DetailReportFilter) {
                        mDetailReportFilterView.setFilter(filter);
                        mFilterViews.add(mDetailReportFilterView);
                    }

                    if (filter instanceof TemperatureSensorReportFilter) {
                        mTemperatureSensorReportFilterView.setFilter(filter);
                        mFilterViews.add(mTemperatureSensorReportFilterView);
                    }

                    if (filter instanceof WorkingReportFilter) {
                        mWorkingReportFilterView.setFilter(filter);
                        mFilterViews.add(mWorkingReportFilterView);
                    }
                }
            }

            // The result view is always last. refreshViews and the Next/Start handler rely on that
            // through size()-1 and size()-2.
            mFilterViews.add(mReportResultView);

            openNextView();
        }
    };

    /**
     * Worked example with mFilterViews of size 4: at index 1 the test 1 < 2 passes and the wizard
     * advances. At index 2, the last filter screen that refreshViews labels Start, the test fails
     * and the report starts.
     */
    private View.OnClickListener mNextDoneButtonOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mCurrentViewIndex < mFilterViews.size() - 2) {
                openNextView();
            } else {
                startReport();
            }
        }
    };

    @Override
    protected String getTitle() {
        return getActivity().getString(R.string.menuBarReports);
    }

    @Override
    protected String getClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected int getContentView() {
        return R.layout.front_fragment_reports;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fillHash must run before findControls, because the list adapter is constructed from
        // mReports.
        mSelfView = super.onCreateView(inflater, container, savedInstanceState);
        fillHash();
        findControls(mSelfView);
        return mSelfView;
    }

    /**
     * Binds the controls, wires the report list to the click listener, and calls init with the
     * activity on each filter view. Each filter view is looked up once here and reused for every
     * report.
     */
    private void findControls(View mainView) {
        mNextDoneButton = mainView.findViewById(R.id.reports_next_done_button);
        mNextDoneButton.setOnClickListener(mNextDoneButtonOnClick);

        mReportSelectionView = mainView.findViewById(R.id.report_selection_view);
        mReportResultView = mainView.findViewById(R.id.report_result_view);
        mResultGrid = mReportResultView.findViewById(R.id.report_result_gridview);

        mReportRecycler = mReportSelectionView.findViewById(R.id.reports_recyclerview);
        mRecyclerAdapter = new ReportListRecyclerAdapter(mReports);
        mReportRecycler.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(mRecyclerItemClickedListener);
        mReportRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mReportRecycler.addItemDecoration(new DividerItemDecoration(getActivity(), 1, R.drawable.item_divider));

        mDeviceReportFilterView = mainView.findViewById(R.id.device_report_filter_view);
        mDateReportFilterView = mainView.findViewById(R.id.date_report_filter_view);
        mColumnsReportFilterView = mainView.findViewById(R.id.columns_report_filter);
        mSpeedTemperatureReportFilterView = mainView.findViewById(R.id.report_view_speed_temperature);
        mDetailReportFilterView = mainView.findViewById(R.id.details_report_filter);
        mTemperatureSensorReportFilterView = mainView.findViewById(R.id.temperature_sensor_report_filter);
        mWorkingReportFilterView = mainView.findViewById(R.id.working_report_filter);

        mDeviceReportFilterView.init(getActivity());
        mDateReportFilterView.init(getActivity());
        mColumnsReportFilterView.init(getActivity());
        mSpeedTemperatureReportFilterView.init(getActivity());
        mDetailReportFilterView.init(getActivity());
        mTemperatureSensorReportFilterView.init(getActivity());
        mWorkingReportFilterView.init(getActivity());
    }

    /**
     * Advances only when a later screen exists. A filter screen must first pass validate: a
     * non-null message is shown as a toast and the index stays unchanged. Other views, such as the
     * report list, advance without a check.
     */
    private void openNextView() {
        if (mFilterViews.size() > mCurrentViewIndex + 1) {
            View currentView = mFilterViews.get(mCurrentViewIndex);
            if (currentView instanceof ReportFilterViewBase) {

                String validateError = ((ReportFilterViewBase) currentView).validate();

                if (validateError != null) {
                    Toast.makeText(getActivity(), validateError, Toast.LENGTH_SHORT).show();
                } else {
                    // Pre-increment, so the index already points at the new screen when
                    // refreshViews reads it.
                    openView(currentView, mFilterViews.get(++mCurrentViewIndex));
                }
            } else {
                openView(currentView, mFilterViews.get(++mCurrentViewIndex));
            }
        }
    }

    /**
     * Steps back one screen unless the report list is already showing.
     */
    private void openPreviousView() {
        if (mFilterViews.size() > mCurrentViewIndex && mCurrentViewIndex > 0) {
            openView(mFilterViews.get(mCurrentViewIndex), mFilterViews.get(--mCurrentViewIndex));
        }
    }

    /**
     * Swaps visibility only. The caller has already moved mCurrentViewIndex, and refreshViews then
     * reads it.
     */
    private void openView(View current, View next) {
        next.setVisibility(View.VISIBLE);
        current.setVisibility(View.GONE);
        refreshViews();
    }

    private void refreshViews() {
        if (mNextDoneButton != null && getActivity() != null) {
            // Returning to the report list drops the selection, so the next pick starts fresh.
            mSelectedReport = mCurrentViewIndex == 0 ? null : mSelectedReport;
            // The button is hidden on the report list, where a row tap selects, and on the result
            // view. With size 4 it shows at indexes 1 and 2 only.
            mNextDoneButton.setVisibility(mCurrentViewIndex == 0 || mCurrentViewIndex == mFilterViews.size() - 1 ? View.GONE : View.VISIBLE);
            // The last filter screen, at size()-2, labels the button Start, and earlier filter
            // screens label it Next.
            mNextDoneButton.setText(mCurrentViewIndex == mFilterViews.size() - 2 ? getActivity().getString(R.string.reportsStart) : getActivity().getString(R.string.reportsNext));

        }
    }

    /**
     * Builds the fixed report catalogue and resets all wizard and result state. Each entry carries
     * an icon, a name resource, a type, a report identifier string, its filter list and a boolean
     * flag. Some entries share an identifier string and differ only by type and filters.
     */
    private void fillHash() {
        mReports = new ArrayList<>();
        mReports.add(new Report(R.drawable.ic_report_general, R.string.reportGeneral, ReportType.General, "VelbevexReports.src.velbevex.reports.GeneralReport.ReportExtreme", ReportFilters.getGeneralReportFilters(), true));
        mReports.add(new Report(R.drawable.ic_report_speed, R.string.reportSpeed, ReportType.Speed, "VelbevexReports.src.velbevex.reports.SpeedReport.ReportExtreme", ReportFilters.getSpeedReportFilters(), false));
        mReports.add(new Report(R.drawable.ic_report_distance, R.string.reportDistance, ReportType.Distance, "VelbevexReports.src.velbevex.reports.DistanceReport.ReportExtreme", ReportFilters.getDistanceReportFilters(), true));
        mReports.add(new Report(R.drawable.ic_report_alarm, R.string.reportAlarm, ReportType.Alarm, "VelbevexReports.src.velbevex.reports.AlarmReport.ReportExtreme", ReportFilters.getAlarmReportFilters(), false));
        mReports.add(new Report(R.drawable.ic_report_summary, R.string.reportDailySummary, ReportType.DailySummary, "VelbevexReports.src.velbevex.reports.DeviceWorkingReport.ReportExtreme", ReportFilters.getDailySummaryReportFilters(), true));
        mReports.add(new Report(R.drawable.ic_report_working, R.string.reportWorking, ReportType.Working, "VelbevexReports.src.velbevex.reports.DeviceWorkingReport.ReportExtreme", ReportFilters.getWorkingReportFilters(), true));
        mReports.add(new Report(R.drawable.ic_report_temperature, R.string.reportTemperature, ReportType.Temperature, "VelbevexReports.src.velbevex.reports.TemperatureReport.ReportExtreme", ReportFilters.getTemperatureReportFilters(), false));
        mReports.add(new Report(R.drawable.ic_report_fuel, R.string.reportFuel, ReportType.Fuel, "VelbevexReports.src.velbevex.reports.AlarmReport.ReportExtreme", ReportFilters.getFuelReportFilters(), false));

        // Start with no selection at the report list.
        mSelectedReport = null;
        mFilterViews = new ArrayList<>();
        mCurrentViewIndex = 0;

        mReportResultHeaders = new ArrayList<>();
        mReportResults = new ArrayList<>();
        mCurrentLoopIndex = 0;
        mCurrentTakeIndex = 0;
        mPageSize = 20;
    }

    @Override
    public boolean onBackPressed() {
        if (mCurrentViewIndex > 0) {
            // Going from the first filter screen back to the list restores the generic title that
            // the report click replaced.
            if (mCurrentViewIndex == 1) {
                mTitleText.setText(getActivity().getString(R.string.menuBarReports));
            }
            openPreviousView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the filter input and requests the report. It reads mSelectedReport directly, so it
     * must only run while a report is selected, which the button's visibility limits to filter
     * screens.
     */
    private void startReport() {
        showProgress(getActivity().getString(R.string.commonLoading));

        // Runs on every filter screen before any request is built, so each request sees the state
        // fillFilter leaves in the report's filters.
        for (View view : mFilterViews) {
            if (view instanceof ReportFilterViewBase) {
                ((ReportFilterViewBase) view).fillFilter();
            }
        }

        // Looping reports send one request per selected device and merge all answers into one
        // grid.
        if (mSelectedReport.isLoopOverNode()) {
            final ArrayList<JsonObject> reportResults = new ArrayList<>();
            // A one-element array, so the anonymous callbacks can flip the flag. It and
            // reportResults belong to this run only, so a new run starts with empty rows.
            final boolean[] headersBuilt = {false};
            // Requires the report's first filter to be the device filter. Any other type makes
            // this cast throw ClassCastException.
            DeviceReportFilter filter = (DeviceReportFilter) mSelectedReport.getFilters().get(0);
            // Requests are fired back to back without waiting, so responses can arrive in any
            // order.
            for (int j = 0; j < filter.getSelected().size(); j++) {
                    // Passes the device position j. The two zero arguments match the
                    // single-request branch.
                    Repository.instance().report(mSelectedReport, j, 0, 0,
                            new WebRequestManagerCallback() {

                                @Override
                                public void call(boolean error, String response) {
                                    // A detached fragment ignores the answer and returns before
                                    // hideProgress.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    if (!error) {

                                        //Analytics
                                        AnalyticsLogger logger = AnalyticsLogger.getInstance();
                                        logger.logEvent("Reports Screen", "Created repot type", Utils.getStringEn(getActivity(), mSelectedReport.getReportNameResource()));
                                        logger.logEvent("Reports Screen", "Selected device count", mDeviceReportFilterView.getSelectedDeviceCount());
                                        logger.logEvent("Reports Screen", "Selected date type", Utils.getStringEn(getActivity(), mDateReportFilterView.getSelectedHistoryDateStringResource()));
                                        // Logged before this response's rows are appended, so it
                                        // counts only rows from responses that arrived earlier.
                                        logger.logEvent("Reports Screen", "Total fetched row", reportResults.size());
                                        logger.logEvent("Reports Screen", "Total coloumns count", mReportResultHeaders.size());

                                        // Parses the raw body into ReportResponse. Its status
                                        // decides between filling the grid and showing a toast.
                                        ReportResponse resp = (new GsonBuilder().serializeNulls()).create().fromJson(response, ReportResponse.class);

                                        int status = resp.getStatus();
                                        if (status == Constants.SERVER_RESPONSE_STATUS_SUCCESS) {
                                            // Only the first successful response to arrive builds the headers.
                                            // Every response appends its rows, so every request's
                                            // rows end up in the one list shown by the grid,
                                            // whichever answers first.
                                            if(!headersBuilt[0]){
                                                headersBuilt[0] = true;
                                                mReportResultHeaders.clear();

                                                for (ReportColumn column : resp.getColumns()) {
                                                    mReportResultHeaders.add(new GridHeaderItem(column.getDataField(), column.getCaption(), GridItemViewType.TextView, 500, true));
                                                }
                                            }
                                            reportResults.addAll(resp.getData());
                                            // Widths are recomputed over every row collected so
                                            // far, and the grid is then given the whole merged
                                            // list again.
                                            setGridColumnWidth(reportResults);
                                            mResultGrid.setValues(mReportResultHeaders, reportResults);
                                            Log.d("Velbevex", "Coloumn value null");

                                        } else {
                                            Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(status)), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // Runs on each attached response, error or not, so the first
                                    // answer to arrive hides the progress.
                                    hideProgress();


                                }
                            });
            }

            // Moves from the last filter screen to the result view at once, while the requests are
            // still out. The grid fills as answers arrive.
            openNextView();
        } else {
            // Single request. The result view is shown only once its answer arrives.
            Repository.instance().report(mSelectedReport, 0, 0, 0,
                    new WebRequestManagerCallback() {

                        @Override
                        public void call(boolean error, String response) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (!error) {
                                // Headers are cleared on any non-error answer, including a failure
                                // status, which leaves the header list empty in that case.
                                mReportResultHeaders.clear();

                                ReportResponse resp = (new GsonBuilder().serializeNulls()).create().fromJson(response, ReportResponse.class);

                                int status = resp.getStatus();
                                if (status == Constants.SERVER_RESPONSE_STATUS_SUCCESS) {
                                    for (ReportColumn column : resp.getColumns()) {
                                        mReportResultHeaders.add(new GridHeaderItem(column.getDataField(), column.getCaption(), GridItemViewType.TextView, 500, true));
                                    }

                                    // Widths are set before the grid gets its values, so the first
                                    // layout already uses them.
                                    setGridColumnWidth(resp.getData());
                                    mResultGrid.setValues(mReportResultHeaders, resp.getData());
                                } else {
                                    Toast.makeText(getActivity(), getActivity().getString(Utils.getErrorStringResource(status)), Toast.LENGTH_SHORT).show();
                                }
                            }
                            hideProgress();
                            // Moves to the result view whether the request succeeded, failed or
                            // returned an error status, unless the fragment was detached.
                            openNextView();
                        }
                    });
        }

    }

    /**
     * Sets each column's width to the widest of its header text and its cell texts, as measured by
     * Utils.textWidth. For example, a header width of 40 and cell widths of 25 and 60 give 60. A
     * column with no non-null cells keeps its header width.
     */
    private void setGridColumnWidth(ArrayList<JsonObject> data) {
        try {
            for (GridHeaderItem item : mReportResultHeaders) {
                // The header's own value is the starting minimum, so a column is never narrower
                // than its header.
                int maxStringLenght = Utils.textWidth(item.getValue());

                for (JsonObject j : data) {
                    // A row with no value for this key, or a JSON null, is skipped for sizing.
                    String value = j.has(item.getKey()) && !j.get(item.getKey()).isJsonNull() ? j.get(item.getKey()).getAsString() : null;
                    if (value != null) {
                        int length = Utils.textWidth(value);
                        if (maxStringLenght < length) {
                            maxStringLenght = length;
                        }
                    }
                }
                item.setWidth(maxStringLenght);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
