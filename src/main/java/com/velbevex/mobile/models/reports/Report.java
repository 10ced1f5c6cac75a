/*
 * Describes one report choice (display resources, a report type code, a class name and a list of
 * filters) and turns it into the JSON body of a report request. jsonData asks each filter for its
 * key and its JSON and nests them all under "f", beside the type, the class name and two offset
 * fields.
 */
package com.velbevex.mobile.models.reports;

import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class Report {

    private int mIconImageResource;
    private int mReportNameResource;
    private boolean mLoopOverNode;
    private int mReportType;
    private String mClassname;
    private ArrayList<ReportFilterBase> mFilters;

    public Report(int icon, int name, int reportType, String classname, ArrayList<ReportFilterBase> filters, boolean loopOverNode) {

        mIconImageResource = icon;
        mReportNameResource = name;
        mReportType = reportType;
        mLoopOverNode = loopOverNode;
        mClassname = classname;
        mFilters = filters;
    }

    public JsonObject jsonData() {

        JsonObject filters = new JsonObject();

        // A later filter with the same key replaces an earlier one in the JSON object; mFilters
        // must not be null.
        for (ReportFilterBase filter : mFilters) {
            filters.add(filter.jsonDataKey(), filter.jsonData());
        }

        Date today = new Date();
        TimeZone tz = TimeZone.getDefault();
        // The zone offset comes back in milliseconds and becomes minutes, e.g. an offset of
        // 7,200,000 ms gives 120.
        int timezoneOffsetInMin = tz.getOffset(today.getTime()) / 60000;

        JsonObject data = new JsonObject();
        data.addProperty("r", mReportType);
        data.addProperty("c", mClassname);
        data.add("f", filters);
        data.addProperty("o", 0); //TimeZone offset
        data.addProperty("z", 0); //Daylight saving

        return data;
    }

    public int getIconImageResource() {
        return mIconImageResource;
    }

    public int getReportNameResource() {
        return mReportNameResource;
    }

    public ArrayList<ReportFilterBase> getFilters() {
        return mFilters;
    }

    public boolean isLoopOverNode() {
        return mLoopOverNode;
    }
}
