package com.velbevex.mobile.models.reports.filters;

/**
 * Kind of date range. The ordinal is sent as "t", so the order must not change.
 */
public enum DateReportFilterType {
    Today,
    Yesterday,
    Week,
    Detailed
}
