/*
 * Holds a polygon's outline and its fill and stroke colours, turns them into options for the map
 * API, and keeps the handle returned once the polygon is added. Points arrive as a flat list of
 * numbers and are converted into latitude/longitude pairs.
 */
package com.velbevex.arventosdk.models;

import android.graphics.Color;

import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.mapapidapter.map.ArvPolygonOptions;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;
import com.velbevex.arventosdk.mapapidapter.map.IPolygon;

import java.util.ArrayList;

public class ArvPolygon
{
    private int fillColor = Color.parseColor("#50065A20");
    private int strokeColor = Color.parseColor("#065A20");
    private Iterable<ArvLatLng> points;

    private IPolygon mPolygon;

    public ArvPolygon()
    {
        super();
    }

    public ArvPolygon(final ArrayList<Double> points)
    {
        this();

        this.points = convertListToIterable(points);
    }

    public ArvPolygonOptions getPolygonOptions()
    {
        final ArvPolygonOptions options = new ArvPolygonOptions();
        options.setFillColor(fillColor);
        options.setStrokeColor(strokeColor);
        options.setGeodesic(true);
        // points stays null until set, so options from the no-argument constructor carry null
        // points.
        options.setPoints(points);
        options.setZIndex(5000);

        return options;
    }

    public void addSelfToMap(final IMapApi api)
    {
        // The options are read once here; the colour and point setters only change this object's
        // fields and do not update a polygon that has already been added.
        mPolygon = api.addPolygon(getPolygonOptions());
    }

    public IPolygon getPolygon()
    {
        return mPolygon;
    }

    public void setPolygon(IPolygon polygon)
    {
        this.mPolygon = polygon;
    }

    public int getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(int fillColor)
    {
        this.fillColor = fillColor;
    }

    public int getStrokeColor()
    {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor)
    {
        this.strokeColor = strokeColor;
    }

    public Iterable<ArvLatLng> getPoints()
    {
        return points;
    }

    public void setPoints(final ArrayList<Double> coordinates)
    {
        this.points = convertListToIterable(coordinates);
    }

    // The list holds longitude/latitude pairs: even index longitude, odd index latitude.
    public Iterable<ArvLatLng> convertListToIterable(final ArrayList<Double> list)
    {
        ArrayList<ArvLatLng> latLngArrayList = new ArrayList<>();
        // Steps two at a time and swaps each pair into latitude/longitude order. For example,
        // [29.0, 41.0, 30.0, 40.0] gives (41, 29) and (40, 30). The list needs an even count,
        // because an odd last element makes get(i + 1) throw.
        for (int i = 0; i < list.size(); i += 2)
        {
            latLngArrayList.add(new ArvLatLng(list.get(i + 1), list.get(i)));
        }

        return latLngArrayList;
    }

}
