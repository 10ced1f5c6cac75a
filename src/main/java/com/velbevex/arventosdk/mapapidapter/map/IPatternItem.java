package com.velbevex.arventosdk.mapapidapter.map;

/**
 * One dash, dot or gap of a stroke pattern.
 */
public interface IPatternItem {
}
