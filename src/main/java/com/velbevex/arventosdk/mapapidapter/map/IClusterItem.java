package com.velbevex.arventosdk.mapapidapter.map;

/**
 * An item that can be grouped into a cluster by its position.
 */
public interface IClusterItem {

    ArvLatLng getPosition();

    String getSnippet();
}
