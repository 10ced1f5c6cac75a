package com.velbevex.arventosdk.mapapidapter.map;

import android.graphics.Point;

/**
 * Converts between screen pixels and map coordinates for the current camera.
 */
public interface IProjection {

    ArvLatLng fromScreenLocation(Point point);

    Point toScreenLocation(ArvLatLng latLng);

    IVisibleRegion getVisibleReqion();
}
