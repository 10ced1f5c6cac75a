/*
 * Holds one building record whose short JSON keys are bound either by Gson @SerializedName
 * annotations or by the manual switch in updateFromJsonObject. After the fields are filled, the
 * polygon string is parsed into a flat list of numbers. When that list has more than one value,
 * the building's latitude and longitude are replaced with the center from Utils.getCenterPoint.
 * The two transient fields are skipped by Gson, and latLonList stays null until init or
 * updateFromJsonObject runs.
 */
package com.velbevex.world;

import com.velbevex.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Map;

public class ArvBuilding {
    @SerializedName("i")
    public long bldId;

    @SerializedName("n")
    public String name;

    @SerializedName("c")
    public String code;

    @SerializedName("m")
    public String bldImageUrl;

    @SerializedName("w")
    public int bldImageWidth;

    @SerializedName("h")
    public int bldImageHeight;

    @SerializedName("a")
    public double latitude;

    @SerializedName("o")
    public double longitude;

    @SerializedName("r")
    public int radius;

    @SerializedName("p")
    public String polygonString;

    @SerializedName("t")
    public String type;

    /**
     * Because it is transient, Gson neither reads nor writes it; it holds whatever object callers
     * attach through setMapObject.
     */
    public transient Object mapObject;
    /**
     * Holds the numbers parsed from polygonString in string order; it is empty when there is no
     * usable polygon.
     */
    public transient ArrayList<Double> latLonList;

    /**
     * Needed after Gson deserialization, because Gson fills only the annotated fields and neither
     * builds latLonList nor computes the polygon center.
     */
    public void init() {
        SetBuildingRegionPoints();
    }

    /**
     * A null name gives false rather than throwing, but a null trim throws NullPointerException.
     * Both sides are lower-cased with the default locale, so 'tow' matches 'North Tower'.
     */
    public Boolean isTextContainsIgnoreCase(String trim) {
        return (getName() != null && getName().toLowerCase().contains(trim.toLowerCase()));
    }

    public void logSelf(){
        StringBuilder sb = new StringBuilder();

        sb.append("bldId:" + bldId);
        sb.append("\nname" + name);
        sb.append("\ncode" + code);
        sb.append("\ntype" + type);
        sb.append("\nbldImageUrl" + bldImageUrl);
        sb.append("\nbldImageWidth" + bldImageWidth);
        sb.append("\nbldImageHeight" + bldImageHeight);
        sb.append("\nlatitude" + latitude);
        sb.append("\nlongitude" + longitude);
        sb.append("\nradius" + radius);
        sb.append("\npolygonString" + polygonString);
        sb.append("\nlatLonList" + latLonList);
    }

    //region PolygonString
    private void SetBuildingRegionPoints() {
        // Replaced on every call, so repeated calls never append to earlier points.
        latLonList = new ArrayList<>();

        // With no polygon the list stays empty, and latitude and longitude keep their current
        // values.
        if (getPolygonString() == null) return;

        String[] split = polygonString.split(";");   //Polygon string is seperated by ';'

        // A single piece is not treated as a polygon: '' and '12.5;' each split to one element
        // because trailing empty strings are dropped, so polygonString is cleared to null. Each
        // piece must parse as a double, or Double.parseDouble throws NumberFormatException.
        // '1.5;2.5;3.5;4.5' gives [1.5, 2.5, 3.5, 4.5].
        if (split.length > 1) {
            for (int i = 0; i < split.length; i++) {
                latLonList.add(Double.parseDouble(split[i]));
            }

            // The computed center overwrites any latitude and longitude read from JSON.
            PolygonPoint centerPoint = Utils.getCenterPoint(latLonList);

            setLatitude(centerPoint.getLatitude());
            setLongitude(centerPoint.getLongitude());
        } else
            setPolygonString(null);
    }
    //endregion

    public void updateFromJsonObject(JsonObject response) {

        // Keys outside the switch are ignored, and fields absent from the response keep their
        // previous values.
        for (Map.Entry<String, JsonElement> element : response.entrySet()) {

            String key = element.getKey();

            switch (key) {
                case "i":
                    bldId = element.getValue().getAsLong();
                    break;
                case "m":
                    bldImageUrl = element.getValue().getAsString();
                    break;
                case "w":
                    bldImageWidth = element.getValue().getAsInt();
                    break;
                case "h":
                    bldImageHeight = element.getValue().getAsInt();
                    break;
                case "o":
                    longitude = element.getValue().getAsDouble();
                    break;
                case "a":
                    latitude = element.getValue().getAsDouble();
                    break;
                case "n":
                    name = element.getValue().getAsString();
                    break;
                case "c":
                    code = element.getValue().getAsString();
                    break;
                case "p":
                    polygonString = element.getValue().getAsString();
                    break;
                case "r":
                    radius = element.getValue().getAsInt();
                    break;
                case "t":
                    type = element.getValue().getAsString();
                    break;
            }
        }

        // Runs after every key is read, so a polygon center, when present, wins over the 'a' and
        // 'o' values whatever the key order.
        SetBuildingRegionPoints();
    }

    //region Properties
    public long getBldId() {
        return bldId;
    }

    public void setBldId(long bldId) {
        this.bldId = bldId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBldImageUrl() {
        return bldImageUrl;
    }

    public void setBldImageUrl(String bldImageUrl) {
        this.bldImageUrl = bldImageUrl;
    }

    public int getBldImageWidth() {
        return bldImageWidth;
    }

    public void setBldImageWidth(int bldImageWidth) {
        this.bldImageWidth = bldImageWidth;
    }

    public int getBldImageHeight() {
        return bldImageHeight;
    }

    public void setBldImageHeight(int bldImageHeight) {
        this.bldImageHeight = bldImageHeight;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getPolygonString() {
        return polygonString;
    }

    public void setPolygonString(String polygonString) {
        this.polygonString = polygonString;
    }

    public Object getMapObject() {
        return mapObject;
    }

    public void setMapObject(Object mapObject) {
        this.mapObject = mapObject;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    //endregion
}
