/*
 * Describes a map polyline through a list of locations, with colour, width, z-index and
 * clickability, and builds map options from these fields. setPolyLine adds the line to the map and
 * keeps the returned handle. After that, only colour and visibility reach the drawn line; the
 * other setters affect only options built later.
 */
package com.velbevex.arventosdk.models;

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.mapapidapter.map.ArvPolyLineOptions;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.IPolyline;

import java.util.ArrayList;

public class ArvPolyline
{
    private ArrayList<ArvLocation> mPoints;
    private ArrayList<ArvLatLng> mLatLngPoints;
    private int mColor;
    private float mWidth;
    private boolean isClickable;
    private float mZIndex;

    private IPolyline mPolyLine;

    public ArvPolyline()
    {
        super();
        // Defaults are not clickable and z-index 5000; colour and width stay 0 until set.
        isClickable = false;
        mZIndex = 5000.0f;
    }

    public ArvPolyLineOptions getPolylineOptions()
    {
        ArvPolyLineOptions options = new ArvPolyLineOptions();
        options.setGeodesic(true);
        options.setColor(getColor());

        options.setWidth(getWidth());
        options.setZIndex(getZIndex());
        options.setClickable(isClickable());
        // setPoints must have been called first, because getLatLngPoints iterates over the stored
        // locations.
        options.setPoints(getLatLngPoints());

        return options;
    }

    public IPolyline getPolyLine()
    {
        return mPolyLine;
    }

    public void setPolyLine(IMapApi api)
    {
        // Each call adds a new polyline built from the current fields and replaces the stored
        // handle with it.
        mPolyLine = api.addPolyline(getPolylineOptions());
    }

    public void setPoints(ArrayList<ArvLocation> points)
    {
        this.mPoints = points;
    }

    public ArrayList<ArvLocation> getPoints()
    {
        return mPoints;
    }

    public void setColor(int color)
    {
        this.mColor = color;
        if (getPolyLine() != null)
        {
            getPolyLine().setColor(color);
        }
    }

    public int getColor()
    {
        return mColor;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public void setWidth(float width)
    {
        this.mWidth = width;
    }

    public void setClickable(boolean clickable)
    {
        isClickable = clickable;
    }

    public boolean isClickable()
    {
        return isClickable;
    }

    public ArrayList<ArvLatLng> getLatLngPoints()
    {
        // The list is rebuilt from the locations on every call, so it follows the current points
        // in order.
        mLatLngPoints = new ArrayList<ArvLatLng>();
        for (ArvLocation loc : getPoints())
        {
            mLatLngPoints.add(loc.getCoordinate());
        }

        return mLatLngPoints;
    }

    public void setZIndex(float zIndex)
    {
        this.mZIndex = zIndex;
    }

    public float getZIndex()
    {
        return mZIndex;
    }

    public void setVisible(boolean isVisible)
    {
        // Has no effect until setPolyLine has added the line to the map.
        if (mPolyLine != null)
        {
            mPolyLine.setVisible(isVisible);
        }
    }
}
