package com.velbevex.utils;

import android.util.Log;

import com.velbevex.world.PolygonPoint;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Helpers shared by the world, its parsers and the connector.
 */
public class Utils {
    /**
     * State 11: the socket gave no state, and DeviceUpdater does not store it.
     */
    private static final int STATE_NOT_GIVEN = 11;

    public static void l(String message) {
        Log.d("Velbevex", message);
    }

    /**
     * The socket sends the device states under the app's own numbers; an empty or non-numeric
     * value gives 11.
     */
    public static int convertSocketStateToArvDeviceState(String socketState) {
        if (socketState == null) return STATE_NOT_GIVEN;
        try {
            return convertSocketStateToArvDeviceState(Integer.parseInt(socketState.trim()));
        } catch (NumberFormatException e) {
            return STATE_NOT_GIVEN;
        }
    }

    public static int convertSocketStateToArvDeviceState(int socketState) {
        return socketState;
    }

    /**
     * Calls the setter with the value. A missing setter or value is skipped, and a failed call is
     * logged.
     */
    public static void invoke(Object target, Method method, Object value) {
        if (method == null || value == null) return;
        try {
            method.invoke(target, value);
        } catch (Exception e) {
            Log.d("Velbevex", "Invoke " + method.getName() + ": " + e);
        }
    }

    /**
     * The centre of a polygon given as longitude/latitude pairs (even index longitude, odd index
     * latitude, as ArvPolygon reads them): the mean of its points.
     */
    public static PolygonPoint getCenterPoint(ArrayList<Double> lonLatList) {
        double latitude = 0, longitude = 0;
        int count = lonLatList.size() / 2;
        for (int i = 0; i + 1 < lonLatList.size(); i += 2) {
            longitude += lonLatList.get(i);
            latitude += lonLatList.get(i + 1);
        }
        return count == 0 ? new PolygonPoint(0, 0) : new PolygonPoint(latitude / count, longitude / count);
    }
}
