package com.velbevex.arventosdk.mapapidapter.map;

/**
 * Receives the map, wrapped as an IMapApi, once a map fragment has it ready.
 */
public interface OnMapReadyListener {
    void onMapReady(IMapApi map);
}
