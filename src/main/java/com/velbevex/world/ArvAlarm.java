/*
 * Holds one alarm record as public fields with bean accessors, and fills those fields from Gson
 * JSON objects through reflection. Each instance builds two lookup maps in its constructor, one
 * keyed by short database names and one keyed by longer package names. The package map reuses the
 * same DeviceInfoPack objects, so both key sets write the same properties. updateFromJsonObject
 * walks the JSON entries, looks each key up in the chosen map, converts the value with Converter
 * using the entry's type code, and calls the property's setter through Utils.invoke. The remaining
 * methods classify region alarms by the last package string and match search text against the
 * attached device.
 */
package com.velbevex.world;

import com.velbevex.utils.Converter;
import com.velbevex.utils.Reflection;
import com.velbevex.utils.Utils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ArvAlarm {
    public int state;
    public double latitude;
    public double longitude;
    public Date date;
    public int idling;
    public double course;
    public double speed;
    public double altitude;
    public int lastAccessSeconds;
    public String road;
    public String district;
    public String village;
    public String town;
    public String city;
    public String country;
    public String address;
    public String scDriver;
    public String lakeRiverOcean;
    public double humidity;
    public String route;
    public String routeDeparture;
    public String building;
    public String postalCode;
    public double liquidLevelPercent;
    public int standStill;
    /**
     * Read by isRegionAlarm; it is filled from the 'lpck' database key or the 'Pkt' package key.
     */
    public String lastPackage;
    public double odometer;
    public double fuelLevel;
    public double fuelVolume;
    public double fuelDiff;
    public String region;
    public double powerLevel;
    public double chargePercent;
    public double temperature;
    public Date positionReceivedDate;
    public int ignition;
    public Date humidityDate;
    public Date liquidLevelDate;
    public double numericValue;

    //Device
    public String deviceNode;

    /**
     * Neither key map has an entry for this flag, so JSON updates never change it; within this
     * class only the JSON constructor and setIsRead assign it.
     */
    public boolean isRead;

    //General
    public ArvDevice device;
    /**
     * Keyed by the short JSON field names and rebuilt for every instance; the JSON constructor
     * uses it as the default map.
     */
    public HashMap<String, DeviceInfoPack> mDatabaseInfo = null;
    /**
     * Keyed by the longer package field names; its values are the same DeviceInfoPack objects held
     * in mDatabaseInfo, not separate ones.
     */
    public HashMap<String, DeviceInfoPack> mPackageInfo = null;
    public int alarmImageResource;
    public String alarmDescription;

    /**
     * Fetches the read and write method maps from the Reflection singleton once, then hands the
     * same two maps to every DeviceInfoPack so each pack can find its property's accessors. Both
     * key maps are rebuilt for every ArvAlarm created.
     */
    public ArvAlarm() {
        Reflection ref = Reflection.getInstance();
        final Map<String, Method> writeMethods = ref.getWriteMethods(this);
        final Map<String, Method> readMethods = ref.getReadMethods(this);

        //region Reflection and Controller Properties
        final Reflection reflection = ref;

        // JSON key -> property name and property type code
        mDatabaseInfo = new HashMap<String, DeviceInfoPack>() {{
            // The fourth argument is the property name, spelled as the field; the last is the type
            // code given to Converter. In this map 2 appears only on String fields, 3 on int, 4 on
            // double and 6 on Date. A new entry must use the code that matches its field's
            // declared type, for example 4 for a double field.
            put("ste", new DeviceInfoPack(reflection, readMethods, writeMethods, "state", 3));
            put("lat", new DeviceInfoPack(reflection, readMethods, writeMethods, "latitude", 4));
            put("lon", new DeviceInfoPack(reflection, readMethods, writeMethods, "longitude", 4));
            put("dat", new DeviceInfoPack(reflection, readMethods, writeMethods, "date", 6));
            put("idl", new DeviceInfoPack(reflection, readMethods, writeMethods, "idling", 3));
            put("cor", new DeviceInfoPack(reflection, readMethods, writeMethods, "course", 4));
            put("spd", new DeviceInfoPack(reflection, readMethods, writeMethods, "speed", 4));
            put("alt", new DeviceInfoPack(reflection, readMethods, writeMethods, "altitude", 4));
            put("las", new DeviceInfoPack(reflection, readMethods, writeMethods, "lastAccessSeconds", 3));
            put("rd", new DeviceInfoPack(reflection, readMethods, writeMethods, "road", 2));
            put("dt", new DeviceInfoPack(reflection, readMethods, writeMethods, "district", 2));
            put("vl", new DeviceInfoPack(reflection, readMethods, writeMethods, "village", 2));
            put("tw", new DeviceInfoPack(reflection, readMethods, writeMethods, "town", 2));
            put("ct", new DeviceInfoPack(reflection, readMethods, writeMethods, "city", 2));
            put("cy", new DeviceInfoPack(reflection, readMethods, writeMethods, "country", 2));
            put("adr", new DeviceInfoPack(reflection, readMethods, writeMethods, "address", 2));
            put("scd", new DeviceInfoPack(reflection, readMethods, writeMethods, "scDriver", 2));
            put("oc", new DeviceInfoPack(reflection, readMethods, writeMethods, "lakeRiverOcean", 2));
            put("hy", new DeviceInfoPack(reflection, readMethods, writeMethods, "humidity", 4));
            put("rt", new DeviceInfoPack(reflection, readMethods, writeMethods, "route", 2));
            put("dep", new DeviceInfoPack(reflection, readMethods, writeMethods, "routeDeparture", 2));
            put("bg", new DeviceInfoPack(reflection, readMethods, writeMethods, "building", 2));
            put("pc", new DeviceInfoPack(reflection, readMethods, writeMethods, "postalCode", 2));
            put("llp", new DeviceInfoPack(reflection, readMethods, writeMethods, "liquidLevelPercent", 4));
            put("ss", new DeviceInfoPack(reflection, readMethods, writeMethods, "standStill", 3));
            put("lpck", new DeviceInfoPack(reflection, readMethods, writeMethods, "lastPackage", 2));
            put("odo", new DeviceInfoPack(reflection, readMethods, writeMethods, "odometer", 4));
            put("fl", new DeviceInfoPack(reflection, readMethods, writeMethods, "fuelLevel", 4));
            put("fv", new DeviceInfoPack(reflection, readMethods, writeMethods, "fuelVolume", 4));
            put("fd", new DeviceInfoPack(reflection, readMethods, writeMethods, "fuelDiff", 4));
            put("rn", new DeviceInfoPack(reflection, readMethods, writeMethods, "region", 2));
            put("pl", new DeviceInfoPack(reflection, readMethods, writeMethods, "powerLevel", 4));
            put("cp", new DeviceInfoPack(reflection, readMethods, writeMethods, "chargePercent", 4));
            put("tmp", new DeviceInfoPack(reflection, readMethods, writeMethods, "temperature", 4));
            put("prd", new DeviceInfoPack(reflection, readMethods, writeMethods, "positionReceivedDate", 6));
            put("ign", new DeviceInfoPack(reflection, readMethods, writeMethods, "ignition", 3));
            put("hyd", new DeviceInfoPack(reflection, readMethods, writeMethods, "humidityDate", 6));
            put("lld", new DeviceInfoPack(reflection, readMethods, writeMethods, "liquidLevelDate", 6));
            put("nv", new DeviceInfoPack(reflection, readMethods, writeMethods, "numericValue", 4));
        }};

        // Must be built after mDatabaseInfo because each value is fetched from it, and a key
        // absent there would store null here. Example: the package key 'Lat' resolves to the same
        // pack as 'lat', so it sets latitude with type code 4.
        mPackageInfo = new HashMap<String, DeviceInfoPack>() {{
            put("Pkt", mDatabaseInfo.get("lpck"));
            put("Lat", mDatabaseInfo.get("lat"));
            put("Lon", mDatabaseInfo.get("lon"));
            put("Speed", mDatabaseInfo.get("spd"));
            put("Course", mDatabaseInfo.get("cor"));
            put("GPSAltitude", mDatabaseInfo.get("alt"));
            put("OdoMeter", mDatabaseInfo.get("odo"));
            put("Region", mDatabaseInfo.get("rn"));
            put("IgnTime", mDatabaseInfo.get("ign"));
            put("PowerLevel", mDatabaseInfo.get("pl"));
            put("StreetAddress", mDatabaseInfo.get("adr"));
            put("State", mDatabaseInfo.get("ste"));
            put("JSONDT", mDatabaseInfo.get("dat"));
        }};
        //endregion
    }

    /**
     * Runs the no-argument constructor first because updateFromJsonObject needs mDatabaseInfo in
     * place; it then applies the database-keyed JSON and records the read flag.
     */
    public ArvAlarm(JsonObject json, boolean isRead) {
        this();
        updateFromJsonObject(json, this.mDatabaseInfo);
        this.isRead = isRead;
    }

    /**
     * Applies only keys present in crossProperties and skips the rest. Fields whose keys are
     * absent keep their current values, so a second call patches an existing alarm. For {"spd":
     * 42.5, "foo": 1} with mDatabaseInfo, speed is set from 42.5 after conversion and foo is
     * ignored. Passing mPackageInfo instead applies keys such as 'Speed'.
     */
    public void updateFromJsonObject(JsonObject json, HashMap<String, DeviceInfoPack> crossProperties) {
        for (Map.Entry<String, JsonElement> element : json.entrySet()) {
            String key = element.getKey();

            if (crossProperties.containsKey(key)) {
                DeviceInfoPack info = crossProperties.get(key);
                // Returns the same JsonElement as element.getValue(), so Converter receives the
                // raw JsonElement rather than a Java primitive.
                Object value = json.get(key);

                setPropertyValue(value, info);
            }
        }
    }

    /**
     * Converts with the pack's type code, then invokes the pack's write method on this object.
     * Because that write method is a bean setter, any logic added to a setter also runs on every
     * JSON update.
     */
    protected void setPropertyValue(Object value, DeviceInfoPack info) {

        Method method = info.getWriteMethod();

        Object newValue = Converter.Instance().Convert(value, info.getPropertyType());

        Utils.invoke(this, method, newValue);
    }

    //region Properties
    public boolean isRegionAlarm(){
        // Requires a case-sensitive exact match, and a null lastPackage yields false. 'REG+' and
        // 'REG-' return true, while 'reg+' or 'REG' return false.
        return getLastPackage() != null && (getLastPackage().equals("REG+") || getLastPackage().equals("REG-"));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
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

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getIdling() {
        return idling;
    }

    public void setIdling(int idling) {
        this.idling = idling;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public int getLastAccessSeconds() {
        return lastAccessSeconds;
    }

    public void setLastAccessSeconds(int lastAccessSeconds) {
        this.lastAccessSeconds = lastAccessSeconds;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getScDriver() {
        return scDriver;
    }

    public void setScDriver(String scDriver) {
        this.scDriver = scDriver;
    }

    public String getLakeRiverOcean() {
        return lakeRiverOcean;
    }

    public void setLakeRiverOcean(String lakeRiverOcean) {
        this.lakeRiverOcean = lakeRiverOcean;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getRouteDeparture() {
        return routeDeparture;
    }

    public void setRouteDeparture(String routeDeparture) {
        this.routeDeparture = routeDeparture;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public double getLiquidLevelPercent() {
        return liquidLevelPercent;
    }

    public void setLiquidLevelPercent(double liquidLevelPercent) {
        this.liquidLevelPercent = liquidLevelPercent;
    }

    public int getStandStill() {
        return standStill;
    }

    public void setStandStill(int standStill) {
        this.standStill = standStill;
    }

    public String getLastPackage() {
        return lastPackage;
    }

    public void setLastPackage(String lastPackage) {
        this.lastPackage = lastPackage;
    }

    public double getOdometer() {
        return odometer;
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
    }

    public double getFuelLevel() {
        return fuelLevel;
    }

    public void setFuelLevel(double fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public double getFuelVolume() {
        return fuelVolume;
    }

    public void setFuelVolume(double fuelVolume) {
        this.fuelVolume = fuelVolume;
    }

    public double getFuelDiff() {
        return fuelDiff;
    }

    public void setFuelDiff(double fuelDiff) {
        this.fuelDiff = fuelDiff;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public double getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(double powerLevel) {
        this.powerLevel = powerLevel;
    }

    public double getChargePercent() {
        return chargePercent;
    }

    public void setChargePercent(double chargePercent) {
        this.chargePercent = chargePercent;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public Date getPositionReceivedDate() {
        return positionReceivedDate;
    }

    public void setPositionReceivedDate(Date positionReceivedDate) {
        this.positionReceivedDate = positionReceivedDate;
    }

    public int getIgnition() {
        return ignition;
    }

    public void setIgnition(int ignition) {
        this.ignition = ignition;
    }

    public Date getHumidityDate() {
        return humidityDate;
    }

    public void setHumidityDate(Date humidityDate) {
        this.humidityDate = humidityDate;
    }

    public Date getLiquidLevelDate() {
        return liquidLevelDate;
    }

    public void setLiquidLevelDate(Date liquidLevelDate) {
        this.liquidLevelDate = liquidLevelDate;
    }

    public double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    public ArvDevice getDevice() {
        return device;
    }

    public void setDevice(ArvDevice device) {
        this.device = device;
    }

    public String getDeviceNode() {
        return deviceNode;
    }

    public void setDeviceNode(String deviceNode) {
        this.deviceNode = deviceNode;
    }

    public int getAlarmImageResource() {
        return alarmImageResource;
    }

    public void setAlarmImageResource(int alarmImageResource) {
        this.alarmImageResource = alarmImageResource;
    }

    public String getAlarmDescription() {
        return alarmDescription;
    }

    public void setAlarmDescription(String alarmDescription) {
        this.alarmDescription = alarmDescription;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }
    //endregion

    //region Search
    public boolean isTextContainsIgnoreCase(String trim) {
        // Checked here because the three helpers below dereference device without a null check;
        // calling one directly while device is null throws NullPointerException.
        if (device == null) return false;

        // Short-circuits in the order node id, plate, driver, returning true on the first match.
        // With nodeId 'N-17' and trim '17', the plate and driver are never checked. A null trim
        // throws NullPointerException in the first helper reached.
        return (isContainsIgnoreCaseToNodeId(trim)
                || isContainsIgnoreCaseToPlate(trim)
                || isContainsIgnoreCaseToDriverName(trim));
    }

    public boolean isContainsIgnoreCaseToPlate(String trim) {
        // Lower-cases both sides with the default locale, so 'ab' matches plate 'XAB-12'; a null
        // plate counts as no match.
        return (device.licensePlate != null && device.licensePlate.toLowerCase().contains(trim.toLowerCase()));
    }

    public boolean isContainsIgnoreCaseToNodeId(String trim) {
        // Applies the same lower-cased substring test to the node id, and a null id counts as no
        // match.
        return (device.nodeId != null && device.nodeId.toLowerCase().contains(trim.toLowerCase()));
    }

    public boolean isContainsIgnoreCaseToDriverName(String trim) {
        // Applies the same lower-cased substring test to the driver name, and a null driver counts
        // as no match.
        return (device.driver != null && device.driver.toLowerCase().contains(trim.toLowerCase()));
    }
    //endregion
}
