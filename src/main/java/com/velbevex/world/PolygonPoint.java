package com.velbevex.world;

/**
 * A latitude/longitude pair, such as the centre of a building polygon.
 */
public class PolygonPoint {
    private double mLatitude;
    private double mLongitude;

    public PolygonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
