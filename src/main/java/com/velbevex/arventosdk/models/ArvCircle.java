package com.velbevex.arventosdk.models;

import android.graphics.Color;

import com.velbevex.arventosdk.mapapidapter.map.ArvCircleOptions;
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.mapapidapter.map.ICircle;
import com.velbevex.arventosdk.mapapidapter.map.IMapApi;

/**
 * A circle's centre, radius in metres and style. The setters also update the drawn circle once
 * addSelfToMap has drawn it.
 */
public class ArvCircle
{
    private ArvLatLng mCenter;
    private double mRadius;
    /**
     * The same green as ArvPolygon, so building circles that only get a radius still show.
     */
    private int mFillColor = Color.parseColor("#50065A20");
    private int mStrokeColor = Color.parseColor("#065A20");
    private float mStrokeWidth = 3f;
    private float mZIndex;

    private ICircle mCircle;

    public ArvCircle(ArvLatLng center, double radius)
    {
        this.mCenter = center;
        this.mRadius = radius;
    }

    private ArvCircleOptions getCircleOptions()
    {
        ArvCircleOptions options = new ArvCircleOptions();
        options.setCenter(mCenter);
        options.setRadius(mRadius);
        options.setFillColor(mFillColor);
        options.setStrokeColor(mStrokeColor);
        options.setStrokeWidth(mStrokeWidth);
        options.setZIndex(mZIndex);
        return options;
    }

    /**
     * Each call draws a new circle and replaces the reference, as ArvPolyline.setPolyLine does.
     */
    public void addSelfToMap(IMapApi api)
    {
        mCircle = api.addCircle(getCircleOptions());
    }

    /**
     * Null until addSelfToMap has drawn the circle.
     */
    public ICircle getCircle()
    {
        return mCircle;
    }

    public void setCenter(double latitude, double longitude)
    {
        mCenter = new ArvLatLng(latitude, longitude);
        if (mCircle != null)
        {
            mCircle.setCenter(mCenter);
        }
    }

    public void setRadius(double radius)
    {
        this.mRadius = radius;
        if (mCircle != null)
        {
            mCircle.setRadius(radius);
        }
    }

    public void setFillColor(int fillColor)
    {
        this.mFillColor = fillColor;
        if (mCircle != null)
        {
            mCircle.setFillColor(fillColor);
        }
    }

    public void setStrokeColor(int strokeColor)
    {
        this.mStrokeColor = strokeColor;
        if (mCircle != null)
        {
            mCircle.setStrokeColor(strokeColor);
        }
    }

    public void setStrokeWidth(float strokeWidth)
    {
        this.mStrokeWidth = strokeWidth;
        if (mCircle != null)
        {
            mCircle.setStrokeWidth(strokeWidth);
        }
    }

    public void setzIndex(float zIndex)
    {
        this.mZIndex = zIndex;
        if (mCircle != null)
        {
            mCircle.setZIndex(zIndex);
        }
    }
}
