/*
 * Holds one unit code and scales kilometre values by it: 0 or any unknown code keeps kilometres, 1
 * gives miles and 2 nautical miles, and the same code picks the distance and speed labels.
 */
package com.velbevex.utils;

/**
 * Converts distances and speeds held in kilometres to the user's unit (the program setting's
 * distance unit code) and names that unit.
 */
public class DistanceUnitConverter {
    private static final int KILOMETER = 0;
    private static final int MILE = 1;
    private static final int NAUTICAL_MILE = 2;

    private int mUnit = KILOMETER;

    public void setUnitConverterValue(int unit) {
        mUnit = unit;
    }

    public double getConverted(double kilometers) {
        switch (mUnit) {
            case MILE:
                // For example 100 km gives 62.1371 mi, and 100 km/h likewise 62.1371 mph, since
                // speeds scale the same way.
                return kilometers * 0.621371;
            case NAUTICAL_MILE:
                // 100 km gives 53.9957 nm; the same factor per hour gives knots.
                return kilometers * 0.539957;
            default:
                return kilometers;
        }
    }

    public String getDistanceUnitString() {
        switch (mUnit) {
            case MILE:
                return "mi";
            case NAUTICAL_MILE:
                return "nm";
            default:
                return "km";
        }
    }

    public String getSpeedUnitString() {
        switch (mUnit) {
            case MILE:
                return "mph";
            case NAUTICAL_MILE:
                return "kn";
            default:
                return "km/h";
        }
    }
}
