// Stand-in for Huawei HMS Map Kit's PolygonOptions.
package com.huawei.hms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    final List<LatLng> mPoints = new ArrayList<>();
    int mFillColor;
    int mStrokeColor = 0xff000000;
    boolean mGeodesic;
    float mZIndex;

    public PolygonOptions fillColor(int color) { mFillColor = color; return this; }

    public PolygonOptions strokeColor(int color) { mStrokeColor = color; return this; }

    public PolygonOptions geodesic(boolean geodesic) { mGeodesic = geodesic; return this; }

    public PolygonOptions zIndex(float zIndex) { mZIndex = zIndex; return this; }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }
}
