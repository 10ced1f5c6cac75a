/*
 * Holds the program settings as Gson maps them, each field under a short key. Each field has a
 * getter and a setter, so a screen can change the values and post the same object back. The int
 * format and unit fields hold codes from ProgramSettingsConstants, and the tracking preference
 * holds one of its TrackingPreference letters. Primitive fields read as 0 or false when their key
 * is missing. For the unit and format fields, 0 is the first code of each set: kilometers, meters,
 * decimal degrees and separate columns.
 */
package com.velbevex.mobile.models.serverresponses.setting.program;

import com.google.gson.annotations.SerializedName;

/**
 * The user's program settings, read at login ("pp") and from preferences/programs, and posted
 * back as they are. Durations are in minutes.
 */
public class ProgramSetting {
    /**
     * Holds one of the TrackingPreference letters P, N, S or E, or null if tp is missing.
     */
    @SerializedName("tp")
    private String mTrackingPrefence;
    @SerializedName("tz")
    private String mTimeZone;
    /**
     * Holds a DurationDisplayFormat code from 0 to 4.
     */
    @SerializedName("ddf")
    private int mDurationDisplayFormat;
    /**
     * Holds a boolean flag, so it is false when vg is missing.
     */
    @SerializedName("vg")
    private boolean mVehicleGrouping;
    /**
     * Holds a CoordinateDisplayFormat code: 0 decimal degrees, 1 degrees-minutes-seconds, 2 UTM.
     */
    @SerializedName("cdf")
    private int mCoordinateDisplayFormat;
    /**
     * Holds a DistanceUnit code: 0 km, 1 mile, 2 nautical mile.
     */
    @SerializedName("du")
    private int mDistanceUnit;
    /**
     * Holds a HeightUnit code: 0 meter, 1 feet.
     */
    @SerializedName("hu")
    private int mHeightUnit;
    @SerializedName("bg")
    private boolean mBuildingGrouping;
    /**
     * From here to the end, every int field is a duration rather than a code, so no set in
     * ProgramSettingsConstants applies to them, and a missing key reads as 0.
     */
    @SerializedName("gsf")
    private int mGpsSignalFailureDuration;
    @SerializedName("ced")
    private int mCommErrorDuration;
    @SerializedName("cevd")
    private int mCommErrorVehicleDisplayDuration;
    @SerializedName("aid")
    private int mAlarmIconDisplayDuration;
    @SerializedName("aind")
    private int mAlarmInformationDisplayDuration;

    public String getTrackingPrefence() {
        return mTrackingPrefence;
    }

    public void setTrackingPrefence(String trackingPrefence) {
        mTrackingPrefence = trackingPrefence;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public int getDurationDisplayFormat() {
        return mDurationDisplayFormat;
    }

    public void setDurationDisplayFormat(int durationDisplayFormat) {
        mDurationDisplayFormat = durationDisplayFormat;
    }

    public boolean getVehicleGrouping() {
        return mVehicleGrouping;
    }

    public void setVehicleGrouping(boolean vehicleGrouping) {
        mVehicleGrouping = vehicleGrouping;
    }

    public int getCoordinateDisplayFormat() {
        return mCoordinateDisplayFormat;
    }

    public void setCoordinateDisplayFormat(int coordinateDisplayFormat) {
        mCoordinateDisplayFormat = coordinateDisplayFormat;
    }

    public int getDistanceUnit() {
        return mDistanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        mDistanceUnit = distanceUnit;
    }

    public int getHeightUnit() {
        return mHeightUnit;
    }

    public void setHeightUnit(int heightUnit) {
        mHeightUnit = heightUnit;
    }

    public boolean getBuildingGrouping() {
        return mBuildingGrouping;
    }

    public void setBuildingGrouping(boolean buildingGrouping) {
        mBuildingGrouping = buildingGrouping;
    }

    public int getGpsSignalFailureDuration() {
        return mGpsSignalFailureDuration;
    }

    public void setGpsSignalFailureDuration(int gpsSignalFailureDuration) {
        mGpsSignalFailureDuration = gpsSignalFailureDuration;
    }

    public int getCommErrorDuration() {
        return mCommErrorDuration;
    }

    public void setCommErrorDuration(int commErrorDuration) {
        mCommErrorDuration = commErrorDuration;
    }

    public int getCommErrorVehicleDisplayDuration() {
        return mCommErrorVehicleDisplayDuration;
    }

    public void setCommErrorVehicleDisplayDuration(int commErrorVehicleDisplayDuration) {
        mCommErrorVehicleDisplayDuration = commErrorVehicleDisplayDuration;
    }

    public int getAlarmIconDisplayDuration() {
        return mAlarmIconDisplayDuration;
    }

    public void setAlarmIconDisplayDuration(int alarmIconDisplayDuration) {
        mAlarmIconDisplayDuration = alarmIconDisplayDuration;
    }

    public int getAlarmInformationDisplayDuration() {
        return mAlarmInformationDisplayDuration;
    }

    public void setAlarmInformationDisplayDuration(int alarmInformationDisplayDuration) {
        mAlarmInformationDisplayDuration = alarmInformationDisplayDuration;
    }
}
