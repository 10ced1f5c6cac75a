/*
 * Gson target for server connection settings: the web, map, node, API and report addresses, their
 * ports, and the map name and protocol, each read and written through a getter and setter pair.
 * Every field carries @Expose, so each one is still read when Gson is built to skip fields without
 * that annotation.
 */
package com.velbevex.mobile.models.serverresponses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerSettings {

    @SerializedName("WebAddress")
    @Expose
    private String WebAddress;

    @SerializedName("MapServerAddress")
    @Expose
    private String MapServerAddress;

    /**
     * Boxed Integer, so it is null when the key is absent, and unboxing it then throws.
     */
    @SerializedName("MapServerPort")
    @Expose
    private Integer MapServerPort;

    @SerializedName("NodeServerAddress")
    @Expose
    private String NodeServerAddress;

    @SerializedName("NodeServerPort")
    @Expose
    private Integer NodeServerPort;

    @SerializedName("ApiAddress")
    @Expose
    private String ApiAddress;

    /**
     * The JSON key "Api2Address" fills this field; its getter is getApiV4Address while its setter
     * is setApi2Address.
     */
    @SerializedName("Api2Address")
    @Expose
    private String ApiV4Address;

    @SerializedName("ReportRestAddress")
    @Expose
    private String ReportRestAddress;

    /**
     * Keeps this default when the JSON omits the key, since Gson uses the no-argument constructor
     * that runs the initializer; an explicit null in the JSON still overwrites it.
     */
    @SerializedName("MapName")
    @Expose
    private String MapName = "velbevex19";

    /**
     * Follows the same default rule as MapName: "http" unless the JSON supplies another value.
     */
    @SerializedName("MapProtocol")
    @Expose
    private String MapProtocol = "http";

    /**
     * @return The WebAddress
     */
    public String getWebAddress() {
        return WebAddress;
    }

    /**
     * @param WebAddress The WebAddress
     */
    public void setWebAddress(String WebAddress) {
        this.WebAddress = WebAddress;
    }

    /**
     * @return The MapServerAddress
     */
    public String getMapServerAddress() {
        return MapServerAddress;
    }

    /**
     * @param MapServerAddress The MapServerAddress
     */
    public void setMapServerAddress(String MapServerAddress) {
        this.MapServerAddress = MapServerAddress;
    }

    /**
     * @return The MapServerPort
     */
    public Integer getMapServerPort() {
        // May return null, so callers that need an int must check first.
        return MapServerPort;
    }

    /**
     * @param MapServerPort The MapServerPort
     */
    public void setMapServerPort(Integer MapServerPort) {
        this.MapServerPort = MapServerPort;
    }

    /**
     * @return The NodeServerAddress
     */
    public String getNodeServerAddress() {
        return NodeServerAddress;
    }

    /**
     * @param NodeServerAddress The NodeServerAddress
     */
    public void setNodeServerAddress(String NodeServerAddress) {
        this.NodeServerAddress = NodeServerAddress;
    }

    /**
     * @return The NodeServerPort
     */
    public Integer getNodeServerPort() {

        // Null when the settings JSON had no NodeServerPort.
        return NodeServerPort;
    }

    /**
     * @param NodeServerPort The NodeServerPort
     */

    public void setNodeServerPort(Integer NodeServerPort) {
        this.NodeServerPort = NodeServerPort;
    }

    /**
     * @return The ApiAddress
     */
    public String getApiAddress() {
        return ApiAddress;
    }

    /**
     * @param ApiAddress The ApiAddress
     */
    public void setApiAddress(String ApiAddress) {
        this.ApiAddress = ApiAddress;
    }

    /**
     * @return The ApiV4Address
     */
    public String getApiV4Address() {
        // Returns the value read from the "Api2Address" key.
        return ApiV4Address;
    }

    /**
     * @param ApiV4Address The ApiV4Address
     */
    public void setApi2Address(String ApiV4Address) {
        this.ApiV4Address = ApiV4Address;
    }

    /**
     * @return The ReportRestAddress
     */
    public String getReportRestAddress() {
        return ReportRestAddress;
    }

    /**
     * @param ReportRestAddress The ReportRestAddress
     */
    public void setReportRestAddress(String ReportRestAddress) {
        this.ReportRestAddress = ReportRestAddress;
    }

    public String getMapName() {
        return MapName;
    }

    /**
     * Replaces the default map name without any check on the value.
     */
    public void setMapName(String mapName) {
        MapName = mapName;
    }

    /**
     * @return The MapProtocol
     */
    public String getMapProtocol() {

        return MapProtocol;
    }

    /**
     * @param MapProtocol The MapProtocol
     */
    public void setMapProtocol(String MapProtocol) {

        // Stores the value as given; nothing limits it to a known protocol.
        this.MapProtocol = MapProtocol;
    }
}
