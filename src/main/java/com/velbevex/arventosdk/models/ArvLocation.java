package com.velbevex.arventosdk.models;

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;

/**
 * A point on the map with the course, in degrees, of whatever stands there. It starts at (0, 0).
 */
public class ArvLocation
{
    private ArvLatLng mCoordinate;
    private double mCourse;

    public ArvLocation()
    {
        this(0, 0);
    }

    public ArvLocation(double latitude, double longitude)
    {
        // Set directly rather than through setCoordinate, which subclasses override.
        mCoordinate = new ArvLatLng(latitude, longitude);
    }

    public double getLatitude()
    {
        return mCoordinate.getLatitude();
    }

    public double getLongitude()
    {
        return mCoordinate.getLongitude();
    }

    public ArvLatLng getCoordinate()
    {
        return mCoordinate;
    }

    public void setCoordinate(double latitude, double longitude)
    {
        mCoordinate = new ArvLatLng(latitude, longitude);
    }

    public double getCourse()
    {
        return mCourse;
    }

    public void setCourse(double course)
    {
        this.mCourse = course;
    }
}
