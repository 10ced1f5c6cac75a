// Stand-in for Huawei HMS Map Kit's Polyline: its state, kept in memory on the map that made it.
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

    private final HuaweiMap mMap;
    private final String mId;
    private List<LatLng> mPoints;
    private float mWidth;
    private int mColor;
    private int mJointType;
    private float mZIndex;
    private boolean mVisible = true;
    private boolean mClickable;
    private boolean mGeodesic;
    private Object mTag;

    /**
     * Visibility and joint type are not read from the options and start as visible and 0, unlike
     * Map Kit, where the options set them.
     */
    public Polyline(HuaweiMap map, String id, PolylineOptions options) {
        mMap = map;
        mId = id;
        mPoints = new ArrayList<>(options.mPoints);
        mWidth = options.mWidth;
        mColor = options.mColor;
        mZIndex = options.mZIndex;
        mClickable = options.mClickable;
        mGeodesic = options.mGeodesic;
    }

    public void remove() { mMap.remove(this); }

    public String getId() { return mId; }

    public List<LatLng> getPoints() { return new ArrayList<>(mPoints); }

    public void setPoints(List<LatLng> points) { mPoints = new ArrayList<>(points); }

    public float getWidth() { return mWidth; }

    public void setWidth(float width) { mWidth = width; }

    public int getColor() { return mColor; }

    public void setColor(int color) { mColor = color; }

    public int getJointType() { return mJointType; }

    public void setJointType(int type) { mJointType = type; }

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
