package com.velbevex.arventosdk.mapapidapter.map;

/**
 * Something VelbevexMap can place on the map.
 */
public interface IMapObject {
}
