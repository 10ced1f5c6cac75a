package com.velbevex.mobile.models.reports.filters;

/**
 * Preset length of a date range. The ordinal is sent as "w", so the order must not change.
 */
public enum DateReportFilterIntervalType {
    Last3Days,
    Last5Days,
    Last7Days,
    Last10Days,
    Last2Weeks,
    Last3Weeks,
    LastMonth
}
