// Stand-in for Huawei HMS Map Kit's UiSettings: the flags are kept, there are no controls to show.
package com.huawei.hms.maps;

public final class UiSettings {

    private boolean mZoomControlsEnabled = true;
    private boolean mMyLocationButtonEnabled = true;
    private boolean mCompassEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private boolean mMapToolbarEnabled = true;

    public boolean isZoomControlsEnabled() { return mZoomControlsEnabled; }

    public void setZoomControlsEnabled(boolean enabled) { mZoomControlsEnabled = enabled; }

    public boolean isMyLocationButtonEnabled() { return mMyLocationButtonEnabled; }

    public void setMyLocationButtonEnabled(boolean enabled) { mMyLocationButtonEnabled = enabled; }

    public boolean isCompassEnabled() { return mCompassEnabled; }

    public void setCompassEnabled(boolean enabled) { mCompassEnabled = enabled; }

    public boolean isRotateGesturesEnabled() { return mRotateGesturesEnabled; }

    public void setRotateGesturesEnabled(boolean enabled) { mRotateGesturesEnabled = enabled; }

    public boolean isMapToolbarEnabled() { return mMapToolbarEnabled; }

    public void setMapToolbarEnabled(boolean enabled) { mMapToolbarEnabled = enabled; }
}
