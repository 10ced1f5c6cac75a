/*
 * Finds the geographic midpoint of map objects. Each latitude and longitude becomes a point on the
 * unit sphere, the points are averaged, and the mean vector is turned back into degrees.
 */
package com.velbevex.arventosdk.utils;

import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;

import java.util.ArrayList;

public class MapHelper {

    public static ArvLocation middleLocationOfMapobjects(ArrayList<ArvMapObject> mapObjects) {
        float x = 0;
        float y = 0;
        float z = 0;

        for (int i = 0; i < mapObjects.size(); i++) {

            ArvMapObject mapObject = mapObjects.get(i);
            float lat = convertDegreeToRadian(mapObject.getLatitude());
            float lon = convertDegreeToRadian(mapObject.getLongitude());

            // Example: objects at (0°,0°) and (0°,90°) sum to x=1, y=1, z=0.
            x += Math.cos(lat) * Math.cos(lon);
            y += Math.cos(lat) * Math.sin(lon);
            z += Math.sin(lat);
        }

        // With an empty list this is 0/0, so every coordinate becomes NaN.
        x /= mapObjects.size();
        y /= mapObjects.size();
        z /= mapObjects.size();

        // Continuing the example, atan2(0.5,0.5) gives 45° longitude and atan2(0, 0.707) gives 0°
        // latitude.
        float centralLongitude = (float) Math.atan2(y, x);
        float centralSquareRoot = (float) Math.sqrt(x * x + y * y);
        float centralLatitude = (float) Math.atan2(z, centralSquareRoot);

        ArvLocation middleLocation = new ArvLocation();
        middleLocation.setCoordinate(convertRadianToDegree(centralLatitude),
                convertRadianToDegree(centralLongitude));

        return middleLocation;
    }

    private static float convertDegreeToRadian(double angle) {
        return (float) angle / 180.0f * 3.1415927f;
    }

    private static double convertRadianToDegree(float angle) {
        return angle * 57.295776f;
    }

}
