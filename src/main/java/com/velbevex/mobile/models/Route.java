package com.velbevex.mobile.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A history route saved as a named route: drawn width and colour, optional tolerance, the
 * coordinates as a flat list (longitude, latitude, ...) and the distance.
 */
public class Route {
    @SerializedName("n")
    private String mRouteName;
    @SerializedName("t")
    private Integer mTolerance;
    @SerializedName("w")
    private int mWidth;
    @SerializedName("r")
    private int mRed;
    @SerializedName("g")
    private int mGreen;
    @SerializedName("b")
    private int mBlue;
    @SerializedName("c")
    private ArrayList<Double> mCoordinates;
    @SerializedName("dis")
    private int mDistance;

    public void setRouteName(String routeName) {
        mRouteName = routeName;
    }

    public void setTolerance(int tolerance) {
        mTolerance = tolerance;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setRed(int red) {
        mRed = red;
    }

    public void setGreen(int green) {
        mGreen = green;
    }

    public void setBlue(int blue) {
        mBlue = blue;
    }

    public void setCoordinates(ArrayList<Double> coordinates) {
        mCoordinates = coordinates;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }
}
