package com.velbevex.mobile.models.reports;

/**
 * Report type ids, sent as "r" in the report request. Plain ints, because Report takes the type
 * as an int.
 */
public class ReportType {
    public static final int General = 1;
    public static final int Speed = 2;
    public static final int Distance = 3;
    public static final int Alarm = 4;
    public static final int DailySummary = 5;
    public static final int Working = 6;
    public static final int Temperature = 7;
    public static final int Fuel = 8;
}
