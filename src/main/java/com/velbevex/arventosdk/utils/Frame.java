package com.velbevex.arventosdk.utils;

/**
 * A rectangle of the map in degrees: north and south latitudes, west and east longitudes.
 */
public class Frame
{
    public double north;
    public double west;
    public double south;
    public double east;

    public Frame(double north, double west, double south, double east)
    {
        this.north = north;
        this.west = west;
        this.south = south;
        this.east = east;
    }
}
