/*
 * Provider-neutral handle on one drawn marker: callers move it, restyle it, toggle its info window
 * and flags, and attach a tag, all through ArvLatLng and Bitmap rather than any map SDK type.
 */
package com.velbevex.arventosdk.mapapidapter.map;

import android.graphics.Bitmap;

/**
 * A marker drawn on the map. Callers key maps by the wrapper itself, so each drawn marker keeps
 * one wrapper.
 */
public interface IMarker {

    void remove();

    String getId();

    void setPosition(ArvLatLng position);

    ArvLatLng getPosition();

    void setZIndex(float zIndex);

    float getZIndex();

    void setIcon(Bitmap icon);

    /**
     * Takes the same fractions of the icon size as the anchor set in ArvMarkerOptions before the
     * marker is drawn.
     */
    void setAnchor(float anchorU, float anchorV);

    void setInfoWindowAnchor(float anchorU, float anchorV);

    void setTitle(String title);

    String getTitle();

    void setSnippet(String snippet);

    String getSnippet();

    void setDraggable(boolean draggable);

    boolean isDraggable();

    void showInfoWindow();

    void hideInfoWindow();

    boolean isInfoWindowShown();

    void setFlat(boolean flat);

    boolean isFlat();

    void setRotation(float rotation);

    float getRotation();

    void setAlpha(float alpha);

    float getAlpha();

    void setVisible(boolean visible);

    boolean isVisible();

    void setClickable(boolean clickable);

    boolean getClickable();

    void setTag(Object tag);

    Object getTag();
}
