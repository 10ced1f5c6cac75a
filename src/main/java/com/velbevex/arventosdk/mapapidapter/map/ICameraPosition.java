package com.velbevex.arventosdk.mapapidapter.map;

/**
 * The camera of a map: where it looks, how close, and its tilt and bearing in degrees.
 */
public interface ICameraPosition {

    float getZoom();

    ArvLatLng getTarget();

    float getTilt();

    float getBearing();
}
