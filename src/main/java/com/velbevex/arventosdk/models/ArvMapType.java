/*
 * Integer constants naming the map types available for display.
 */
package com.velbevex.arventosdk.models;

public class ArvMapType
{
    public static final int Velbevex = 0;
    public static final int GoogleHybrid = 2;
    public static final int Traffic = 3;
    public static final int GoogleMap = 4;
}
