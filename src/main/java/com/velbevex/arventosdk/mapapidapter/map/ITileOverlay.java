package com.velbevex.arventosdk.mapapidapter.map;

/**
 * A layer of map tiles drawn over the base map.
 */
public interface ITileOverlay {

    void remove();

    String getId();

    void clearTileCache();

    float getZIndex();

    void setZIndex(float zIndex);

    boolean isFadeIn();

    void setFadeIn(boolean fadeIn);

    float getTransparency();

    void setTransparency(float transparency);

    boolean isVisible();

    void setVisible(boolean visible);
}
