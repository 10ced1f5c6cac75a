/*
 * Gson maps the matches of a search in four categories. Vehicles, groups and regions each come as
 * an object that holds its list under key l beside the h and t counts inherited from Hits.
 * Addresses come as a bare list with no counts. Any category missing from the JSON leaves its
 * getter returning null.
 */
package com.velbevex.mobile.models.serverresponses.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Vehicles, addresses, groups and regions that match a search, each list with its hit and total
 * counts.
 */
public class SearchResult {
    @SerializedName("v")
    private Vehicles mVehicles;
    @SerializedName("a")
    private ArrayList<Address> mAddresses;
    @SerializedName("g")
    private Groups mGroups;
    @SerializedName("rg")
    private Regions mRegions;

    public Vehicles getVehicles() {
        return mVehicles;
    }

    public ArrayList<Address> getAddresses() {
        return mAddresses;
    }

    public Groups getGroups() {
        return mGroups;
    }

    public Regions getRegions() {
        return mRegions;
    }

    /**
     * Counts shared by the result lists: hits returned and total matches.
     */
    public static class Hits {
        /**
         * The counts are ints, so a reply without h or t reads as 0.
         */
        @SerializedName("h")
        private int mHit;
        @SerializedName("t")
        private int mTotal;

        public int getHit() {
            return mHit;
        }

        public int getTotal() {
            return mTotal;
        }
    }

    /**
     * Gson also fills the fields declared in the superclass Hits, so h, t and l are all read from
     * the same JSON object.
     */
    public static class Vehicles extends Hits {
        @SerializedName("l")
        private ArrayList<Vehicle> mVehicleList;

        public ArrayList<Vehicle> getVehicleList() {
            return mVehicleList;
        }
    }

    public static class Groups extends Hits {
        @SerializedName("l")
        private ArrayList<Group> mGroupList;

        public ArrayList<Group> getGroupList() {
            return mGroupList;
        }
    }

    public static class Regions extends Hits {
        @SerializedName("l")
        private ArrayList<Region> mRegionList;

        public ArrayList<Region> getRegionList() {
            return mRegionList;
        }
    }
}
