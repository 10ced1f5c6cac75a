/*
 * Gson target for one history record, with public fields under short JSON keys plus getters for
 * some of them. Latitude and longitude are boxed, so a record without them keeps null. The
 * primitive speed, course, odometer, durations and flags read 0 or false when their keys are
 * absent.
 */
package com.velbevex.mobile.models.serverresponses.history;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One package of a device's history. The history grid reads the fields by their names, so they
 * carry no prefix.
 */
public class HistoryData {
    @SerializedName("ni")
    public String node;
    @SerializedName("lpck")
    public String pktType;
    @SerializedName("oi")
    public String objectId;
    @SerializedName("dat")
    public Date dateTime;
    /**
     * Null-check before unboxing: a record missing "lat" or "lon" throws NullPointerException on
     * unboxing.
     */
    @SerializedName("lat")
    public Double latitude;
    @SerializedName("lon")
    public Double longitude;
    @SerializedName("spd")
    public double speed;
    @SerializedName("cor")
    public double course;
    @SerializedName("odo")
    public double odometer;
    @SerializedName("tmp")
    public String temperature;
    @SerializedName("adr")
    public String address;
    @SerializedName("idl")
    public long idling;
    @SerializedName("ss")
    public long standStill;
    @SerializedName("igt")
    public long ignitionTime;
    /**
     * The three flags default to false when their keys are missing, so a record can be none of
     * moving, standing or alarm.
     */
    @SerializedName("mv")
    public boolean isMoving;
    @SerializedName("st")
    public boolean isStanding;
    @SerializedName("al")
    public boolean isAlarm;

    /**
     * Transient, so Gson neither reads nor writes these. The alarm icon is set through
     * setAlarmImageResource; tmpMapPoint has no setter and is assigned directly.
     */
    public transient int alarmImageResource;
    public transient Point tmpMapPoint;

    public Date getDateTime() {
        return dateTime;
    }

    /**
     * The only setter among the JSON fields, so the date can be replaced after parsing.
     */
    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public boolean getIsMoving() {
        return isMoving;
    }

    public boolean getIsStanding() {
        return isStanding;
    }

    public boolean getIsAlarm() {
        return isAlarm;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getPktType() {
        return pktType;
    }

    public String getObjectId() {
        return objectId;
    }

    public double getCourse() {
        return course;
    }

    public double getSpeed() {
        return speed;
    }

    public String getAddress() {
        return address;
    }

    public void setAlarmImageResource(int alarmImageResource) {
        this.alarmImageResource = alarmImageResource;
    }
}
