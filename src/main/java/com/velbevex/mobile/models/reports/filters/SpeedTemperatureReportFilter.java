/*
 * Carries the optional speed and temperature bounds of a report and serializes them for the
 * request. Which ranges the report offers is fixed at construction. Whether each range is applied,
 * and its bounds, is set later through setSpeed and setTemperature. jsonData combines both facts
 * each time it runs.
 */
package com.velbevex.mobile.models.reports.filters;

import com.google.gson.JsonObject;

/**
 * Optional speed and temperature ranges of a report. Each range is sent as {a, s, e}: whether it
 * is applied, its lower and its upper bound. A range the report does not offer is sent unapplied.
 */
public class SpeedTemperatureReportFilter extends ReportFilterBase {

    private boolean mHasSpeed;
    private boolean mHasTemperature;

    /**
     * Until setSpeed is called, the range is unapplied with bounds 0 and 0, which are Java's field
     * defaults; the same holds for temperature.
     */
    private boolean mIsSpeedActive;
    private int mMinSpeed;
    private int mMaxSpeed;

    private boolean mIsTemperatureActive;
    private int mMinTemperature;
    private int mMaxTemperature;

    public SpeedTemperatureReportFilter(boolean isActive, boolean hasSpeed, boolean hasTemperature) {
        super(isActive);
        mHasSpeed = hasSpeed;
        mHasTemperature = hasTemperature;
    }

    @Override
    public JsonObject jsonData() {
        JsonObject jsonData = new JsonObject();
        // The bounds are sent even when the range is unapplied. A report built without speed gets
        // a 0 flag whatever setSpeed stored: hasSpeed false with setSpeed(true, 10, 90) sends
        // {a:0, s:10, e:90}.
        jsonData.add("s", rangeJson(mHasSpeed && mIsSpeedActive, mMinSpeed, mMaxSpeed));
        jsonData.add("t", rangeJson(mHasTemperature && mIsTemperatureActive, mMinTemperature, mMaxTemperature));
        return jsonData;
    }

    /**
     * The bounds are written exactly as given, with no ordering or range check between start and
     * end.
     */
    private static JsonObject rangeJson(boolean isActive, int start, int end) {
        JsonObject range = new JsonObject();
        range.addProperty("a", isActive ? 1 : 0);
        range.addProperty("s", start);
        range.addProperty("e", end);
        return range;
    }

    @Override
    public String jsonDataKey() {
        // Shares the letter "s" with the speed range inside it, so the speed object ends up at
        // f.s.s.
        return "s";
    }

    public boolean hasSpeed() {
        return mHasSpeed;
    }

    public boolean hasTemperature() {
        return mHasTemperature;
    }

    public boolean isSpeedActive() {
        return mIsSpeedActive;
    }

    public int getMinSpeed() {
        return mMinSpeed;
    }

    public int getMaxSpeed() {
        return mMaxSpeed;
    }

    /**
     * The hasSpeed gate is applied only in jsonData, so the values set here are kept and returned
     * by the getters even for a report without speed.
     */
    public void setSpeed(boolean isActive, int minSpeed, int maxSpeed) {
        mIsSpeedActive = isActive;
        mMinSpeed = minSpeed;
        mMaxSpeed = maxSpeed;
    }

    public boolean isTemperatureActive() {
        return mIsTemperatureActive;
    }

    public int getMinTemperature() {
        return mMinTemperature;
    }

    public int getMaxTemperature() {
        return mMaxTemperature;
    }

    public void setTemperature(boolean isActive, int minTemperature, int maxTemperature) {
        mIsTemperatureActive = isActive;
        mMinTemperature = minTemperature;
        mMaxTemperature = maxTemperature;
    }
}
