/*
 * Describes the column, alarm and packet choices of one report and turns them into the JSON the
 * report request carries. Each group keeps two lists: the items offered, kept as given, and a
 * separate list of selected keys seeded from the items already ticked. The filter view reads the
 * offered items through the getters and rewrites the selected lists in place. jsonData serializes
 * whatever those lists hold at the moment it is called.
 */
package com.velbevex.mobile.models.reports.filters;

import com.velbevex.mobile.models.reports.ReportFilterSelectionItem;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The columns, alarms and packets (sensors) a report lists. Each group may be missing (null) or
 * hidden; its selection starts from the items ticked in code and is replaced by the filter view.
 * Sent as {c: column codes, a: alarm ids, p: packet ids}.
 */
public class ColumnsReportFilter extends ReportFilterBase {

    private ArrayList<ReportFilterSelectionItem<String>> mColumns;
    private ArrayList<ReportFilterSelectionItem<Integer>> mAlarms;
    private ArrayList<ReportFilterSelectionItem<Integer>> mPackages;
    private boolean mColumnsVisible;
    private boolean mAlarmsVisible;
    private boolean mPackagesVisible;
    private ArrayList<String> mSelectedColumns;
    private ArrayList<Integer> mSelectedAlarms;
    private ArrayList<Integer> mSelectedPackages;

    /**
     * Every group that is given is shown.
     */
    public ColumnsReportFilter(boolean isActive, ArrayList<ReportFilterSelectionItem> columns, ArrayList<ReportFilterSelectionItem> alarms, ArrayList<ReportFilterSelectionItem> packages) {
        // Passing null for a group hides it. An empty but non-null list still counts as visible,
        // yet hasColumns, hasAlarms or hasPackages returns false for it.
        this(isActive, columns, columns != null, alarms, alarms != null, packages, packages != null);
    }

    @SuppressWarnings("unchecked")
    public ColumnsReportFilter(boolean isActive, ArrayList<ReportFilterSelectionItem> columns, boolean columnsVisible, ArrayList<ReportFilterSelectionItem> alarms, boolean alarmsVisible, ArrayList<ReportFilterSelectionItem> packages, boolean packagesVisible) {
        super(isActive);
        // The raw casts retype the caller's lists without copying, so the filter shares them with
        // the caller. The key type is not checked: String for columns, Integer for alarms and
        // packets.
        mColumns = (ArrayList) columns;
        mAlarms = (ArrayList) alarms;
        mPackages = (ArrayList) packages;
        mColumnsVisible = columnsVisible;
        mAlarmsVisible = alarmsVisible;
        mPackagesVisible = packagesVisible;
        // Seeding happens only here. Ticking or unticking an item later does not change these
        // lists; only writes to the selected lists themselves do.
        mSelectedColumns = preselectedKeys(columns);
        mSelectedAlarms = preselectedKeys(alarms);
        mSelectedPackages = preselectedKeys(packages);
    }

    @Override
    public JsonObject jsonData() {
        JsonObject jsonData = new JsonObject();
        // All three keys are always written, because a null group was seeded as an empty list. For
        // example, only column "spd" ticked gives {"c":["spd"],"a":[],"p":[]}.
        jsonData.add("c", toJsonArray(mSelectedColumns));
        jsonData.add("a", toJsonArray(mSelectedAlarms));
        jsonData.add("p", toJsonArray(mSelectedPackages));
        return jsonData;
    }

    @Override
    public String jsonDataKey() {
        // The filter object sits under "c" in the report's "f", the same letter as its inner
        // column array, so the column codes end up at f.c.c.
        return "c";
    }

    public boolean isColumnsVisible() {
        return mColumnsVisible;
    }

    public boolean hasColumns() {
        return mColumns != null && mColumns.size() > 0;
    }

    public ArrayList<ReportFilterSelectionItem<String>> getColumns() {
        return mColumns;
    }

    public boolean isAlarmsVisible() {
        return mAlarmsVisible;
    }

    public boolean hasAlarms() {
        return mAlarms != null && mAlarms.size() > 0;
    }

    public ArrayList<ReportFilterSelectionItem<Integer>> getAlarms() {
        return mAlarms;
    }

    public boolean isPackagesVisible() {
        return mPackagesVisible;
    }

    public boolean hasPackages() {
        return mPackages != null && mPackages.size() > 0;
    }

    public ArrayList<ReportFilterSelectionItem<Integer>> getPackages() {
        return mPackages;
    }

    /**
     * The live lists; the filter view clears and refills them.
     */
    public ArrayList<String> getSelectedColumns() {
        return mSelectedColumns;
    }

    public ArrayList<Integer> getSelectedAlarms() {
        return mSelectedAlarms;
    }

    public ArrayList<Integer> getSelectedPackages() {
        return mSelectedPackages;
    }
}
