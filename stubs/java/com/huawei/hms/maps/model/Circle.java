// Stand-in for Huawei HMS Map Kit's Circle: its state, kept in memory on the map that made it.
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public class Circle {

    private final HuaweiMap mMap;
    private final String mId;
    private LatLng mCenter;
    private double mRadius;
    private float mStrokeWidth;
    private int mStrokeColor;
    private int mFillColor;
    private float mZIndex;
    private boolean mVisible = true;
    private boolean mClickable;
    private Object mTag;

    public Circle(HuaweiMap map, String id, CircleOptions options) {
        mMap = map;
        mId = id;
        mCenter = options.mCenter;
        mRadius = options.mRadius;
        mStrokeWidth = options.mStrokeWidth;
        mStrokeColor = options.mStrokeColor;
        mFillColor = options.mFillColor;
        mZIndex = options.mZIndex;
    }

    public void remove() { mMap.remove(this); }

    public String getId() { return mId; }

    public LatLng getCenter() { return mCenter; }

    public void setCenter(LatLng center) { mCenter = center; }

    public double getRadius() { return mRadius; }

    public void setRadius(double radius) { mRadius = radius; }

    public float getStrokeWidth() { return mStrokeWidth; }

    public void setStrokeWidth(float width) { mStrokeWidth = width; }

    public int getStrokeColor() { return mStrokeColor; }

    public void setStrokeColor(int color) { mStrokeColor = color; }

    public int getFillColor() { return mFillColor; }

    public void setFillColor(int color) { mFillColor = color; }

    public float getZIndex() { return mZIndex; }

    public void setZIndex(float zIndex) { mZIndex = zIndex; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public boolean isClickable() { return mClickable; }

    public void setClickable(boolean clickable) { mClickable = clickable; }

    public Object getTag() { return mTag; }

    public void setTag(Object tag) { mTag = tag; }
}
