// Stand-in for Huawei HMS Map Kit's Marker: its state, kept in memory on the map that made it.
package com.huawei.hms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.Projection;

public class Marker {

    private final HuaweiMap mMap;
    private final String mId;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private float mAnchorU;
    private float mAnchorV;
    private float mZIndex;
    private float mRotation;
    private float mAlpha = 1f;
    private boolean mFlat;
    private boolean mVisible;
    private boolean mDraggable;
    private boolean mInfoWindowShown;
    private String mTitle;
    private String mSnippet;
    private Object mTag;

    public Marker(HuaweiMap map, String id, MarkerOptions options) {
        mMap = map;
        mId = id;
        mPosition = options.mPosition != null ? options.mPosition : new LatLng(0, 0);
        mIcon = options.mIcon;
        mAnchorU = options.mAnchorU;
        mAnchorV = options.mAnchorV;
        mZIndex = options.mZIndex;
        mRotation = options.mRotation;
        mFlat = options.mFlat;
        mVisible = options.mVisible;
    }

    public void remove() { mMap.remove(this); }

    public String getId() { return mId; }

    public LatLng getPosition() { return mPosition; }

    public void setPosition(LatLng position) { mPosition = position; }

    public float getZIndex() { return mZIndex; }

    public void setZIndex(float zIndex) { mZIndex = zIndex; }

    public void setIcon(BitmapDescriptor icon) { mIcon = icon; }

    /** The icon bitmap, or null for the default pin. */
    public Bitmap getIcon() { return mIcon != null ? mIcon.mBitmap : null; }

    public void setAnchor(float u, float v) { mAnchorU = u; mAnchorV = v; }

    /**
     * The anchor is dropped in this stub, unlike the Map Kit, which keeps it and places the
     * marker's info window by it.
     */
    public void setInfoWindowAnchor(float u, float v) { }

    public String getTitle() { return mTitle; }

    public void setTitle(String title) { mTitle = title; }

    public String getSnippet() { return mSnippet; }

    public void setSnippet(String snippet) { mSnippet = snippet; }

    public boolean isDraggable() { return mDraggable; }

    public void setDraggable(boolean draggable) { mDraggable = draggable; }

    public void showInfoWindow() { mInfoWindowShown = true; }

    public void hideInfoWindow() { mInfoWindowShown = false; }

    public boolean isInfoWindowShown() { return mInfoWindowShown; }

    public boolean isFlat() { return mFlat; }

    public void setFlat(boolean flat) { mFlat = flat; }

    public float getRotation() { return mRotation; }

    public void setRotation(float rotation) { mRotation = rotation; }

    public float getAlpha() { return mAlpha; }

    public void setAlpha(float alpha) { mAlpha = alpha; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    public Object getTag() { return mTag; }

    public void setTag(Object tag) { mTag = tag; }

    /** Whether the icon drawn at the anchor covers the screen point (a 48 px pin without an icon). */
    public boolean contains(Projection projection, float x, float y) {
        Point at = projection.toScreenLocation(mPosition);
        Bitmap icon = getIcon();
        int width = icon != null ? icon.getWidth() : 48;
        int height = icon != null ? icon.getHeight() : 48;
        float left = at.x - mAnchorU * width;
        float top = at.y - mAnchorV * height;
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }
}
