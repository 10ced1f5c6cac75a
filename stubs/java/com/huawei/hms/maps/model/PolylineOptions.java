// Stand-in for Huawei HMS Map Kit's PolylineOptions.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The setters only store values in package-private fields; unlike HMS Map Kit's PolylineOptions,
 * this stub has no getters.
 */
public final class PolylineOptions {

    final List<LatLng> mPoints = new ArrayList<>();
    boolean mGeodesic;
    int mColor = 0xff000000;
    float mWidth = 10f;
    float mZIndex;
    boolean mClickable;

    public PolylineOptions geodesic(boolean geodesic) { mGeodesic = geodesic; return this; }

    public PolylineOptions color(int color) { mColor = color; return this; }

    public PolylineOptions width(float width) { mWidth = width; return this; }

    public PolylineOptions zIndex(float zIndex) { mZIndex = zIndex; return this; }

    public PolylineOptions clickable(boolean clickable) { mClickable = clickable; return this; }

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }
}
