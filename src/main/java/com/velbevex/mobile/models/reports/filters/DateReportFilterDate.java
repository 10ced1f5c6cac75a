/*
 * Holds one choice of the report date spinner: a title as both a string resource id and text, the
 * start and end dates, and the range kind and preset length. Every field is set in the constructor
 * and only read back through getters.
 */
package com.velbevex.mobile.models.reports.filters;

import java.util.Date;

/**
 * One entry of the report date spinner: its title and the range it stands for.
 */
public class DateReportFilterDate {

    /**
     * Both title forms are stored as passed; nothing here picks between them or checks that either
     * is set.
     */
    private int mTitleResource;
    private String mTitle;
    /**
     * The Date objects are kept and returned by reference, so a caller that changes one changes
     * this entry as well.
     */
    private Date mStartDate;
    private Date mEndDate;
    private DateReportFilterType mFilterType;
    private DateReportFilterIntervalType mFilterIntervalType;

    public DateReportFilterDate(int titleResource, String title, Date startDate, Date endDate, DateReportFilterType filterType, DateReportFilterIntervalType filterIntervalType) {
        mTitleResource = titleResource;
        mTitle = title;
        mStartDate = startDate;
        mEndDate = endDate;
        mFilterType = filterType;
        mFilterIntervalType = filterIntervalType;
    }

    public int getmTitleResource() {
        return mTitleResource;
    }

    public String getTitle() {
        return mTitle;
    }

    public Date getStartDate() {
        return mStartDate;
    }

    public Date getEndDate() {
        return mEndDate;
    }

    public DateReportFilterType getFilterType() {
        return mFilterType;
    }

    public DateReportFilterIntervalType getFilterIntervalType() {
        return mFilterIntervalType;
    }
}
