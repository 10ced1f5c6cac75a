/*
 * Collects the date-range choices for a report and encodes them as the compact JSON that a report
 * request nests under key "d". The setters fill the fields and jsonData then reads them, so the
 * type and selected days must be set first, and so must the interval type for any type other than
 * Today or Yesterday, or it throws. The period detail goes under "v" and the time-of-day window
 * under "m".
 */
package com.velbevex.mobile.models.reports.filters;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

public class DateReportFilter extends ReportFilterBase {

    private boolean mHasDayByDay;
    private boolean mIsTimeIntervalActive;
    private int mTimeIntervalStartTime;
    private int mTimeIntervalEndTime;
    private DateReportFilterType mType;
    private DateReportFilterIntervalType mIntervalType;
    private ArrayList<Integer> mSelectedDays;
    private long mStartTime;
    private long mEndTime;
    private boolean mIsListingDayByDay;

    public DateReportFilter(boolean isActive, boolean hasDayByDay) {
        super(isActive);
        mHasDayByDay = hasDayByDay;
    }

    public JsonObject jsonData() {

        JsonArray dayArray = new JsonArray();
        // Expects at least seven entries, one per weekday slot; slot i flagged 1 becomes day
        // number i+1, so [1,0,1,0,0,0,0] yields [1,3].
        for (int i=0; i<7; i++) {

            if (mSelectedDays.get(i) == 1)
                dayArray.add(new JsonPrimitive(i + 1));
        }

        // The start and end times each go out as a two-item array, the time followed by 0.
        JsonArray startTime = new JsonArray();
        startTime.add(mStartTime);
        startTime.add(0);

        JsonArray endTime = new JsonArray();
        endTime.add(mEndTime);
        endTime.add(0);


        JsonObject filterJsonData = new JsonObject();
        // Sent as the enum position, so reordering the DateReportFilterType constants changes what
        // the request means.
        filterJsonData.addProperty("t", mType.ordinal());

        // Today and Yesterday carry no "v" block, so their interval type is never read and the day
        // and time arrays built above are dropped.
        if (mType != DateReportFilterType.Today && mType != DateReportFilterType.Yesterday) {

            JsonObject vJsonData = new JsonObject();
            vJsonData.addProperty("w", mIntervalType.ordinal());
            vJsonData.add("d", dayArray);
            vJsonData.add("s", startTime);
            vJsonData.add("e", endTime);
            vJsonData.addProperty("y", mIsListingDayByDay ? 1 : 0);

            filterJsonData.add("v", vJsonData);
        }

        JsonObject mJsonData = new JsonObject();
        // The time-of-day window is always sent, with its flag written as 1 or 0.
        mJsonData.addProperty("a", mIsTimeIntervalActive ? 1 : 0);
        mJsonData.addProperty("s", mTimeIntervalStartTime);
        mJsonData.addProperty("e", mTimeIntervalEndTime);

        filterJsonData.add("m", mJsonData);

        return filterJsonData;
    }

    public String jsonDataKey() {
        return "d";
    }

    public boolean hasDayByDay() {
        return mHasDayByDay;
    }

    public void setIsTimeIntervalActive(boolean isTimeIntervalActive) {
        mIsTimeIntervalActive = isTimeIntervalActive;
    }

    public void setTimeIntervalStartTime(int timeIntervalStartTime) {
        mTimeIntervalStartTime = timeIntervalStartTime;
    }

    public void setTimeIntervalEndTime(int timeIntervalEndTime) {
        mTimeIntervalEndTime = timeIntervalEndTime;
    }

    public void setType(DateReportFilterType type) {
        mType = type;
    }

    public void setIntervalType(DateReportFilterIntervalType intervalType) {
        mIntervalType = intervalType;
    }

    public void setSelectedDays(ArrayList<Integer> selectedDays) {
        mSelectedDays = selectedDays;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setIsListingDayByDay(boolean isListingDayByDay) {
        mIsListingDayByDay = isListingDayByDay;
    }
}
