/*
 * Gson target for the daily-info reply: the inherited error, then a DailyInfo under "r" that may
 * nest an IgnitionTimes under "it". Every number is a boxed Double, so a key missing from the
 * reply leaves null, not 0. Callers must null-check each value before unboxing it.
 */
package com.velbevex.mobile.models.serverresponses.devices;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Reply to the daily-info call: today's trip, speeds and first ignition of a device, and
 * ignition percentages when the device reports them.
 */
public class DailyInfoResponse extends ArvResponse {
    /**
     * Null when the reply has no "r" key.
     */
    @SerializedName("r")
    private DailyInfo mDailyInfo;

    public DailyInfo getDailyInfo() {
        return mDailyInfo;
    }

    public static class DailyInfo {
        /**
         * Left null when "it" is absent; this does not depend on whether the trip and speed fields
         * are present.
         */
        @SerializedName("it")
        private IgnitionTimes mIgnitionTimes;
        @SerializedName("dtr")
        private Double mDailyTrip;
        @SerializedName("ms")
        private Double mMaxSpeed;
        @SerializedName("as")
        private Double mAverageSpeed;
        /**
         * Parsed by whatever date handling the Gson instance in use was built with; the class
         * itself sets no format.
         */
        @SerializedName("fit")
        private Date mFirstIgnitionTime;

        public IgnitionTimes getIgnitionTimes() {
            return mIgnitionTimes;
        }

        public Double getDailyTrip() {
            return mDailyTrip;
        }

        public Double getMaxSpeed() {
            return mMaxSpeed;
        }

        public Double getAverageSpeed() {
            return mAverageSpeed;
        }

        public Date getFirstIgnitionTime() {
            return mFirstIgnitionTime;
        }
    }

    /**
     * Percentages of ignition and engine time, today and this month.
     */
    public static class IgnitionTimes {
        /**
         * Each of the four values is read from its own key and may be null independently of the
         * others.
         */
        @SerializedName("ti")
        private Double mTodayIgnition;
        @SerializedName("te")
        private Double mTodayEngine;
        @SerializedName("mi")
        private Double mThisMonthIgnition;
        @SerializedName("me")
        private Double mThisMonthEngine;

        public Double getTodayIgnition() {
            return mTodayIgnition;
        }

        public Double getTodayEngine() {
            return mTodayEngine;
        }

        public Double getThisMonthIgnition() {
            return mThisMonthIgnition;
        }

        public Double getThisMonthEngine() {
            return mThisMonthEngine;
        }
    }
}
