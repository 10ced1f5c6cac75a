/*
 * Holds the configuration shared by VelbevexWorld, its connector and helpers. It covers session
 * and socket settings, the four limits handed to the state checker, label lists, the set of alarm
 * codes, a map from sensor package codes to sensor keys, a distance converter, and an Android
 * Context for string lookup. The constructor fills the defaults, and each setter only assigns its
 * value without checking range or order. VelbevexWorld reads the limits on every periodic check
 * and calls isAlarm on each received package.
 */
package com.velbevex.world;

import android.content.Context;

import com.velbevex.model.AttributeLabel;
import com.velbevex.utils.DistanceUnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class VelbevexWorldSettings {
    /**
     * Public and mutable. mServerVersion starts at 0 until setServerVersion is called, so by
     * default it does not equal this value.
     */
    public static int SERVER_VERSION_1 = 1;

    /**
     * sessionId and trackingPreference have no default and stay null until they are set.
     */
    private String sessionId, outputType, Encoding, trackingPreference, localId;
    private int idlingVialationLimit, commErrorShortLimit, commErrorLongLimit, commErrorDisappearLimit, mServerVersion, clientLanguage;
    private ArrayList<String> mLabels;
    /**
     * Package-visible with no getter here; addAttributeLabel appends to it, and clearLabels
     * empties it together with mLabels.
     */
    ArrayList<AttributeLabel> mAttributeLabels;
    private ArrayList<String> mAlarms;
    /**
     * Null until setContext is called, and getString dereferences it, so calling getString first
     * throws NullPointerException.
     */
    private Context mContext;
    private String socketAddress;
    private int socketPort;
    private HashMap<String, String> mSensorPackages, mDoorPackages;
    private DistanceUnitConverter distanceUnitConverter;
    private boolean mIsDeviceStateSourceSocket = false;

    public VelbevexWorldSettings(){
        // Random for each settings object and fixed for its lifetime, since there is no setter.
        this.localId = UUID.randomUUID().toString();

        this.outputType = "json";

        // The defaults rise in order, and VelbevexWorld.periodicCheck passes the four limits to
        // ArvStateChecker in this same order, reading them afresh on each run.
        this.idlingVialationLimit = 600;
        this.commErrorShortLimit = 1200;
        this.commErrorLongLimit = 3600;
        this.commErrorDisappearLimit = 172800;
        this.clientLanguage = 1;
        this.Encoding = "";

        this.mLabels = new ArrayList<>();
        mAttributeLabels = new ArrayList<>();

        // Default socket endpoint; setSocketAddress and setSocketPort replace it.
        this.socketAddress = "socket-host.example";
        this.socketPort = 4530;

        distanceUnitConverter = new DistanceUnitConverter();

        // VelbevexWorld.packageReceived treats a package as an alarm only when its "lpck" value is
        // one of these codes, matched exactly and with case.
        String[] alarms = {
                "ACC+", "ACC-",
                "ACDT",
                "ACL-",
                "ACLC", "BOOT", "COME", "COMF",
                "C328",
                "C329",
                "C330",
                "C331",
                "C332",
                "C333",
                "C334",
                "C335",
                "C445",
                "C447",
                "C448",
                "C481",
                "C521",
                "C526",
                "C544",
                "C545",
                "C546",
                "C547",
                "C548",
                "C549",
                "C551",
                "C552",
                "C553",
                "C560",
                "C561",
                "C562",
                "C574",
                "C582",
                "C583",
                "C584",
                "C585",
                "C586",
                "C587",
                "C588",
                "C589",
                "C592",
                "C604",
                "C618",
                "C619",
                "C620",
                "C621",
                "C622",
                "C623",
                "C624",
                "C625",
                "C632",
                "C633",
                "C636",
                "C637",
                "C651",
                "C664",
                "C665",
                "C696",
                "C707",
                "C711",
                "C712",
                "C713",
                "C744",
                "C745",
                "C746",
                "C747",
                "C748",
                "C749",
                "C750",
                "C751",
                "C752",
                "C753",
                "C754",
                "C755",
                "C756",
                "C757",
                "C759",
                "C760",
                "C761",
                "C800",
                "C801",
                "C812",
                "C815",
                "C816",
                "C817",
                "C914",
                "C915",
                "C952",
                "D088",
                "D089",
                "D090",
                "D091",
                "GPSE", "GPSF",
                "HJA-",
                "HJAK",
                "IDLE", "NTID", "REG+", "REG-",
                "ROT+", "ROT-", "SCR+", "SCR-",
                "SPD+", "SPD-", "SPD2"
        };

        // Copied into a growable list, which isAlarm scans one entry at a time.
        this.mAlarms = new ArrayList<>(Arrays.asList(alarms));

        this.mDoorPackages = new HashMap<>();

        this.mSensorPackages = new HashMap<>();
        mSensorPackages.put("C834", "RECV_CANBUS_ACCPEDALPOSITION");
        mSensorPackages.put("C835", "RECV_CANBUS_SPEED");
        mSensorPackages.put("C836", "fl");
        mSensorPackages.put("C837", "RECV_CANBUS_ENGINESPEED");
        mSensorPackages.put("C838", "RECV_CANBUS_TOTAL_ENGINE_HOURS");
        mSensorPackages.put("C839", "RECV_CANBUS_ODOMETER");
        mSensorPackages.put("C840", "RECV_CANBUS_ENGINE_COOLANT_TEMPERATURE");
        mSensorPackages.put("C841", "RECV_CANBUS_INSTANT_FUEL_RATE");
        mSensorPackages.put("C842", "RECV_CANBUS_TOTAL_FUEL_USED");
        mSensorPackages.put("C856", "fv");

        mSensorPackages.put("C803", "OBD_FUEL_LEVEL");

        //several packages map to each temperature sensor
        mSensorPackages.put("C510", "RECV_TEMPERATURE_SENSOR_1");
        // C544 to C547 also appear in the alarm list, so a package with one of these codes counts
        // as both an alarm and a sensor package.
        mSensorPackages.put("C544", "RECV_TEMPERATURE_SENSOR_1");
        mSensorPackages.put("C515", "RECV_TEMPERATURE_SENSOR_1");

        mSensorPackages.put("C511", "RECV_TEMPERATURE_SENSOR_2");
        mSensorPackages.put("C545", "RECV_TEMPERATURE_SENSOR_2");
        mSensorPackages.put("C516", "RECV_TEMPERATURE_SENSOR_2");

        mSensorPackages.put("C512", "RECV_TEMPERATURE_SENSOR_3");
        mSensorPackages.put("C546", "RECV_TEMPERATURE_SENSOR_3");
        mSensorPackages.put("C517", "RECV_TEMPERATURE_SENSOR_3");

        mSensorPackages.put("C513", "RECV_TEMPERATURE_SENSOR_4");
        mSensorPackages.put("C547", "RECV_TEMPERATURE_SENSOR_4");
        mSensorPackages.put("C518", "RECV_TEMPERATURE_SENSOR_4");

    }


    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLocalId() {
        return localId;
    }

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String outputType) {
        this.outputType = outputType;
    }

    public int getIdlingViolationLimit() {
        return idlingVialationLimit;
    }

    public void setIdlingVialationLimit(int idlingVialationLimit) {
        this.idlingVialationLimit = idlingVialationLimit;
    }

    public int getCommErrorShortLimit() {
        return commErrorShortLimit;
    }

    public void setCommErrorShortLimit(int commErrorShortLimit) {
        this.commErrorShortLimit = commErrorShortLimit;
    }

    public int getCommErrorLongLimit() {
        return commErrorLongLimit;
    }

    public void setCommErrorLongLimit(int commErrorLongLimit) {
        this.commErrorLongLimit = commErrorLongLimit;
    }

    public int getCommErrorDisappearLimit() {
        return commErrorDisappearLimit;
    }

    public void setCommErrorDisappearLimit(int commErrorDisappearLimit) {
        this.commErrorDisappearLimit = commErrorDisappearLimit;
    }

    public int getClientLanguage() {
        return clientLanguage;
    }

    public void setClientLanguage(int clientLanguage) {
        this.clientLanguage = clientLanguage;
    }

    public String getEncoding() {
        return Encoding;
    }

    public void setEncoding(String encoding) {
        Encoding = encoding;
    }

    /**
     * Returns the live list, so callers see later additions; addLabel appends without checking for
     * duplicates.
     */
    public ArrayList<String> getLabels() {
        return mLabels;
    }

    public void addLabel(String label){
        mLabels.add(label);
    }
    public void addAttributeLabel(AttributeLabel attributeLabel){
        mAttributeLabels.add(attributeLabel);
    }

    /**
     * Empties both label lists together; the alarm codes and sensor map are left unchanged.
     */
    public void clearLabels(){
        this.mLabels.clear();
        mAttributeLabels.clear();
    }

    public String getTrackingPreference() {
        return trackingPreference;
    }

    public void setTrackingPreference(String trackingPreference) {
        this.trackingPreference = trackingPreference;
    }

    public String getSocketAddress() {
        return socketAddress;
    }

    public void setSocketAddress(String socketAddress) {
        this.socketAddress = socketAddress;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    /**
     * Exact string match; null gives false because the list holds no null.
     */
    public boolean isAlarm(String alarm){
        return mAlarms.contains(alarm);
    }

    public void setContext(Context context) {mContext = context;}

    public String getString(int resId) {return mContext.getString(resId);}

    /**
     * Tests only whether the code is mapped; several codes can share the same mapped key.
     */
    public boolean isSensorPackage(String sensorKey){
        return mSensorPackages.containsKey(sensorKey);
    }

    public boolean isDoorPackages(String key){
        return mDoorPackages.containsKey(key);
    }

    /**
     * For example, C510, C544 and C515 each give RECV_TEMPERATURE_SENSOR_1, while an unmapped code
     * or null gives null.
     */
    public String getSensorPackageKey(String key) {
        return isSensorPackage(key) ? mSensorPackages.get(key) : null;
    }

    public int getServerVersion() {
        return mServerVersion;
    }

    public void setServerVersion(int serverVersion) {
        mServerVersion = serverVersion;
    }

    /**
     * Keeps the same converter instance, so anyone who got it from getDistanceUnitConverter shares
     * the changed object.
     */
    public void setDistanceUnit(int unitConverterValue) {
        distanceUnitConverter.setUnitConverterValue(unitConverterValue);
    }

    public DistanceUnitConverter getDistanceUnitConverter() {
        return this.distanceUnitConverter;
    }

    /**
     * False by default; while true, VelbevexWorld.periodicCheck does nothing, and
     * VelbevexWorld.setDeviceStateSourceSocket is what sets it.
     */
    public boolean isDeviceStateSourceSocket() {
        return this.mIsDeviceStateSourceSocket;
    }

    public void setIsDeviceStateSourceSocket(boolean isDeviceStateSourceSocket) {
        this.mIsDeviceStateSourceSocket = isDeviceStateSourceSocket;
    }
}
