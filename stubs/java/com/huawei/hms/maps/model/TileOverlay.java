// Stand-in for Huawei HMS Map Kit's TileOverlay: its settings, kept in memory on the map that made it. Tiles are neither fetched
// nor cached here.
package com.huawei.hms.maps.model;

import com.huawei.hms.maps.HuaweiMap;

public class TileOverlay {

    private final HuaweiMap mMap;
    private final String mId;
    private final TileProvider mTileProvider;
    private float mZIndex;
    private float mTransparency;
    private boolean mFadeIn;
    private boolean mVisible;

    public TileOverlay(HuaweiMap map, String id, TileOverlayOptions options) {
        mMap = map;
        mId = id;
        mTileProvider = options.mTileProvider;
        mZIndex = options.mZIndex;
        mTransparency = options.mTransparency;
        mFadeIn = options.mFadeIn;
        mVisible = options.mVisible;
    }

    public void remove() { mMap.remove(this); }

    public String getId() { return mId; }

    /**
     * This does nothing in this stub, unlike HMS Map Kit, where it drops the cached tiles so that
     * they are requested again.
     */
    public void clearTileCache() { }

    public float getZIndex() { return mZIndex; }

    public void setZIndex(float zIndex) { mZIndex = zIndex; }

    public boolean getFadeIn() { return mFadeIn; }

    public void setFadeIn(boolean fadeIn) { mFadeIn = fadeIn; }

    public float getTransparency() { return mTransparency; }

    public void setTransparency(float transparency) { mTransparency = transparency; }

    public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }
}
