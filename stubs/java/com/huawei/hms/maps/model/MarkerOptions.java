// Stand-in for Huawei HMS Map Kit's MarkerOptions.
package com.huawei.hms.maps.model;

public final class MarkerOptions {

    BitmapDescriptor mIcon;
    boolean mFlat;
    float mAnchorU = 0.5f;
    float mAnchorV = 1f;
    LatLng mPosition;
    float mRotation;
    float mZIndex;
    boolean mVisible = true;

    public MarkerOptions icon(BitmapDescriptor icon) { mIcon = icon; return this; }

    public MarkerOptions flat(boolean flat) { mFlat = flat; return this; }

    public MarkerOptions anchorMarker(float u, float v) { mAnchorU = u; mAnchorV = v; return this; }

    public MarkerOptions position(LatLng position) { mPosition = position; return this; }

    public MarkerOptions rotation(float rotation) { mRotation = rotation; return this; }

    public MarkerOptions zIndex(float zIndex) { mZIndex = zIndex; return this; }

    public MarkerOptions visible(boolean visible) { mVisible = visible; return this; }
}
