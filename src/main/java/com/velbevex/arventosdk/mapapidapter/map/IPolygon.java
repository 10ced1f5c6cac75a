/*
 * Provider-neutral handle on one drawn polygon: the outline, its holes, stroke and fill style,
 * stacking order and geodesic flag are read and changed through ArvLatLng lists and IPatternItem,
 * with no map SDK types.
 */
package com.velbevex.arventosdk.mapapidapter.map;

import java.util.List;

/**
 * A filled outline, with optional holes, drawn on the map.
 */
public interface IPolygon {

    void remove();

    String getId();

    void setVisible(boolean visible);

    boolean isVisible();

    void setClickable(boolean clickable);

    boolean getClickable();

    void setPoints(List<ArvLatLng> points);

    List<ArvLatLng> getPoints();

    /**
     * Each inner list is the outline of one hole cut out of the fill.
     */
    void setHoles(List<List<ArvLatLng>> holes);

    List<List<ArvLatLng>> getHoles();

    void setStrokeWidth(float width);

    float getStrokeWidth();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setStrokeJointType(int type);

    int getStrokeJointType();

    void setStrokePattern(List<IPatternItem> pattern);

    List<IPatternItem> getStrokePattern();

    void setFillColor(int color);

    int getFillColor();

    void setZIndex(float zIndex);

    float getZIndex();

    void setGeodesic(boolean geodesic);

    boolean isGeodesic();

    void setTag(Object tag);

    Object getTag();
}
