/*
 * Provider-neutral handle on one drawn line: points, width, color, joints, dash pattern, stacking
 * order and geodesic flag, through ArvLatLng and IPatternItem only.
 */
package com.velbevex.arventosdk.mapapidapter.map;

import java.util.List;

/**
 * A line through points drawn on the map.
 */
public interface IPolyline {

    void remove();

    String getId();

    void setVisible(boolean visible);

    boolean isVisible();

    void setClickable(boolean clickable);

    boolean getClickable();

    void setPoints(List<ArvLatLng> points);

    List<ArvLatLng> getPoints();

    void setWidth(float width);

    float getWidth();

    void setColor(int color);

    int getColor();

    void setJointType(int type);

    int getJointType();

    /**
     * Takes exactly a List of IPatternItem, unlike ICircle, whose setter accepts a list of any
     * subtype.
     */
    void setPattern(List<IPatternItem> pattern);

    List<IPatternItem> getPattern();

    void setZIndex(float zIndex);

    float getZIndex();

    void setGeodesic(boolean geodesic);

    boolean isGeodesic();

    void setTag(Object tag);

    Object getTag();
}
