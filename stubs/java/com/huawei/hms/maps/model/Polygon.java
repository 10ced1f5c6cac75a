// Stand-in for Huawei HMS Map Kit's Polygon: its state, kept in memory on the map that made it.
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

import java.util.ArrayList;
import java.util.List;

public class Polygon {

    private final HuaweiMap mMap;
    private final String mId;
    private List<LatLng> mPoints;
    private List<List<LatLng>> mHoles = new ArrayList<>();
    private float mStrokeWidth = 10f;
    private int mStrokeColor;
    private int mStrokeJointType;
    private int mFillColor;
    private float mZIndex;
    private boolean mVisible = true;
    private boolean mClickable;
    private boolean mGeodesic;
    private Object mTag;

    /**
     * Only points, colors, z-index and geodesic come from the options; holes, stroke width,
     * visibility and clickability start at this class's defaults, unlike Map Kit, where the
     * options can set them.
     */
    public Polygon(HuaweiMap map, String id, PolygonOptions options) {
        mMap = map;
        mId = id;
        mPoints = new ArrayList<>(options.mPoints);
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
        mZIndex = options.mZIndex;
        mGeodesic = options.mGeodesic;
    }

    public void remove() { mMap.remove(this); }

    public String getId() { return mId; }

    public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }

    public void setPoints(List<LatLng> points) { mPoints = new ArrayList<>(points); }

    public List<List<LatLng>> getHoles() { return new ArrayList<>(mHoles); }

    public void setHoles(List<List<LatLng>> holes) { mHoles = new ArrayList<>(holes); }

    public float getStrokeWidth() { return mStrokeWidth; }

    public void setStrokeWidth(float width) { mStrokeWidth = width; }

    public int getStrokeColor() { return mStrokeColor; }

    public void setStrokeColor(int color) { mStrokeColor = color; }

    public int getStrokeJointType() { return mStrokeJointType; }

    public void setStrokeJointType(int type) { mStrokeJointType = type; }

    public int getFillColor() { return mFillColor; }

    public void setFillColor(int color) { mFillColor = color; }

    public float getZIndex() { return mZIndex; }

    public void setZIndex(float zIndex) { mZIndex = zIndex; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public boolean isClickable() { return mClickable; }

    public void setClickable(boolean clickable) { mClickable = clickable; }

    public boolean isGeodesic() { return mGeodesic; }

    public void setGeodesic(boolean geodesic) { mGeodesic = geodesic; }

    public Object getTag() { return mTag; }

    public void setTag(Object tag) { mTag = tag; }
}
