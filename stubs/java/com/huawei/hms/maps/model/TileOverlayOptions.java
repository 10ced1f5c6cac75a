// Stand-in for Huawei HMS Map Kit's TileOverlayOptions.
package com.huawei.hms.maps.model;

/**
 * It only holds the values given; unlike HMS Map Kit's class, this stub offers no getters.
 */
public final class TileOverlayOptions {

    float mZIndex;
    float mTransparency;
    boolean mFadeIn = true;
    boolean mVisible = true;
    TileProvider mTileProvider;

    public TileOverlayOptions zIndex(float zIndex) { mZIndex = zIndex; return this; }

    public TileOverlayOptions transparency(float transparency) { mTransparency = transparency; return this; }

    public TileOverlayOptions fadeIn(boolean fadeIn) { mFadeIn = fadeIn; return this; }

    public TileOverlayOptions visible(boolean visible) { mVisible = visible; return this; }

    public TileOverlayOptions tileProvider(TileProvider provider) { mTileProvider = provider; return this; }
}
