package com.velbevex.mobile.models.serverresponses.history;

import com.velbevex.mobile.models.serverresponses.ArvResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply to the history call: the packages of a device in a time range, and its route as a flat
 * list of coordinates with the distance driven.
 */
public class HistoryResponse extends ArvResponse {
    @SerializedName("d")
    private ArrayList<HistoryData> mData;
    @SerializedName("hp")
    private HistoryPoints mHistoryPoints;

    public ArrayList<HistoryData> getData() {
        return mData;
    }

    public HistoryPoints getHistoryPoints() {
        return mHistoryPoints;
    }

    public static class HistoryPoints {
        @SerializedName("pl")
        private ArrayList<Double> mPointList;
        @SerializedName("dis")
        private Double mDistance;

        public ArrayList<Double> getPointList() {
            return mPointList;
        }

        public Double getDistance() {
            return mDistance;
        }
    }
}
