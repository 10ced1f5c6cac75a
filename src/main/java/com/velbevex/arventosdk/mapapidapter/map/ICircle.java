package com.velbevex.arventosdk.mapapidapter.map;

import java.util.List;

/**
 * A circle drawn on the map; the radius is in metres. It is a Java interface because the Google
 * and Huawei adapters take differently typed pattern lists.
 */
public interface ICircle {

    void remove();

    String getId();

    void setCenter(ArvLatLng center);

    ArvLatLng getCenter();

    void setRadius(double radius);

    double getRadius();

    void setStrokeWidth(float width);

    float getStrokeWidth();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setStrokePattern(List<? extends IPatternItem> pattern);

    List<IPatternItem> getStrokePattern();

    void setFillColor(int color);

    int getFillColor();

    void setZIndex(float zIndex);

    float getZIndex();

    void setVisible(boolean visible);

    boolean isVisible();

    void setClickable(boolean clickable);

    boolean getClickable();

    void setTag(Object tag);

    Object getTag();
}
