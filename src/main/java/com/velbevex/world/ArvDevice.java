/*
 * Holds the full state of one tracked vehicle device: identity, vehicle and driver details, live
 * position, CAN bus and sensor readings, engine block status and park or valet mode. Gson fills
 * most fields from short keys, and init must then be called to attach settings and singletons and
 * to replay the lastPackages array into alarms, sensor values and door or block state before most
 * other methods are used. Runtime-only state (alarms keyed by package type, the change list, the
 * update nesting counter, door and temperature dates) is transient and never leaves the object.
 * beginUpdate and endUpdate bracket batches of changes, and the outermost endUpdate recomputes the
 * daily trip. A fixed subset of fields travels through Android Parcels, and several getters
 * convert stored raw values through the global distance unit converter.
 */
package com.velbevex.world;

import android.os.Parcel;
import android.os.Parcelable;

import com.velbevex.model.ArvDeviceAttribute;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fields are public and are read or written both directly and through the accessors. Each
 * annotation gives the key Gson writes, and any alternate names are extra keys accepted only when
 * reading JSON.
 */
public class ArvDevice implements Parcelable {
    /*
     * VALE PARK MODE
     */
    public static String
            PKTTYPE_PARK_REQUEST = "C976",
            PKTTYPE_PARK_END = "C977",
    PKTTYPE_VALE_REQUEST = "C978",
            PKTTYPE_VALE_END = "C979";
    /**
     * Values stored in valeParkMode; only one mode is held at a time, so park and valet cannot
     * both be active.
     */
    public static int PVM_NONE=0,PVM_PARK=1,PVM_VALE=2;


    public static final int TYPE_CONNECTRUCK = 13;
    /**
     * Tracking preference codes compared with the settings' preference in
     * getNodeTrackingPreference; the node code, or any unmatched code, falls through to nodeId.
     */
    public static String TrackingPreferenceNode = "N";
    public static String TrackingPreferencePlate = "P";
    public static String TrackingPreferenceDriver = "S";
    public static String TrackingPreferenceCrew = "E";

    @SerializedName("nt")
    public int type;
    /**
     * Node id is the default display identity and one of the three fields matched by the text
     * search methods.
     */
    @SerializedName(alternate = {"NODE"}, value = "ni")
    public String nodeId;
    @SerializedName(alternate = {"LICENSEPLATE"}, value = "l")
    public String licensePlate;
    @SerializedName(alternate = {"DRIVER"}, value = "d")
    public String driver;
    @SerializedName(alternate = {"CREW"}, value = "c")
    public String crew;
    @SerializedName(alternate = {"VEHICLEGSM"}, value = "vg")
    public String vehicleGSM;
    @SerializedName(alternate = {"DRIVERGSM"}, value = "dg")
    public String driverGSM;
    @SerializedName(alternate = {"SERVICENO"}, value = "sn")
    public String serviceNo;
    @SerializedName(alternate = {"VEHICLEOWNER"}, value = "vo")
    public String vehicleOwner;
    @SerializedName(alternate = {"VEHICLECLASS"}, value = "vc")
    public String vehicleClass;
    @SerializedName("vaid")
    public int vehicleClassId;
    @SerializedName(alternate = {"VEHICLETYPE"}, value = "vt")
    public String vehicleType;
    @SerializedName(alternate = {"VEHICLEBRAND"}, value = "vb")
    public String vehicleBrand;
    @SerializedName(alternate = {"VEHICLEMODEL"}, value = "vm")
    public String vehicleModel;
    @SerializedName(alternate = {"LOAD"}, value = "o")
    public String load;
    @SerializedName(alternate = {"DVR_DEFINITION_ID"}, value = "dvr")
    public String dVRId;
    @SerializedName(alternate = {"IMAGENAME"}, value = "img")
    public String imageName;
    @SerializedName(alternate = {"VEHICLEIMAGENAME"}, value = "vimg")
    public String vehicleImageName;
    @SerializedName(alternate = {"DRIVERIMAGENAME"}, value = "dimg")
    public String driverImageName;
    @SerializedName(alternate = {"INSTOCK"}, value = "is")
    public boolean inStock;
    @SerializedName(alternate = {"NODEGROUPS"}, value = "ng")
    public String nodeGroups;
    @SerializedName(alternate = {"MAXSPEED"}, value = "ms")
    public int maxSpeed;
    @SerializedName("vid")
    public int vehicleId;
    @SerializedName("vmy")
    public int vehicleModelYear;
    /**
     * Defaults to an empty string so the suffix check in init works when the JSON has no "dm" key,
     * because Gson keeps initializers when it builds the object through the no-arg constructor.
     */
    @SerializedName("dm")
    public String deviceModel = "";
    /**
     * Derived in init from deviceModel; because the field is transient, Gson neither reads nor
     * writes it.
     */
    public transient boolean isX1Device = false;

    @SerializedName(alternate = {"ISCALLABLE"}, value = "ic")
    public boolean deviceIsCallable;
    @SerializedName(alternate = {"ISSTOPABLE"}, value = "it")
    public boolean deviceIsStopable;
    @SerializedName(alternate = {"NOTES"}, value = "nts")
    public String notes;
    @SerializedName(alternate = {"IDLINGALARMDURATION"}, value = "iad")
    public int deviceIdlingAlarmDuration;
    @SerializedName("eon")
    public boolean engineOn;
    @SerializedName("emo")
    public boolean emergencyOn;
    @SerializedName("nog")
    public boolean noGPS;
    @SerializedName("nogd")
    public Date noGPSDate;
    /**
     * Starts as an empty list so a device whose JSON lacks "attr" still has a usable list.
     */
    @SerializedName("attr")
    public ArrayList<ArvDeviceAttribute> attributes = new ArrayList<>();


    @SerializedName("imei")
    public String IMEI;
    @SerializedName("imsi")
    public String IMSI;
    @SerializedName("vs")
    public int socketState;
    @SerializedName("drib")
    public String IBTNNo;
    @SerializedName("ste")
    public int state;
    /**
     * Defaults to four channels when the JSON carries no "dvrcc" value.
     */
    @SerializedName("dvrcc")//dvr camera count
    public int dvrChannelCount = 4;

    @SerializedName(alternate = {"DATE_TIME"}, value = "dat")
    public Date date;
    @SerializedName("swver")
    public String softwareVersion;
    @SerializedName("hwver")
    public String hardwareVersion;
    @SerializedName("bs")
    public int blockedStatus;
    /**
     * Starts at the epoch, and so does unblockedStatusDate, so getEngineBlockStatus can compare
     * both times without a null check; while both are still at the epoch the status is UNBLOCKED.
     */
    @SerializedName("bsd")
    public Date blockedStatusDate=new Date(0);
    @SerializedName("ubs")
    public int unblockedStatus;
    /**
     * Compared with blockedStatusDate; whichever of the two dates is later decides which status
     * code getEngineBlockStatus reads.
     */
    @SerializedName("ubsd")
    public Date unblockedStatusDate=new Date(0);
    @SerializedName("las")
    public int lastAccessSeconds;

    @SerializedName("drcr")
    public String driverCardId;
    @SerializedName(alternate = {"EMAIL"}, value = "dremail")
    public String driverEmail;
    @SerializedName("drid")
    public int driverId;
    @SerializedName("drin")
    public String driverIdentityNo;
    @SerializedName("drpn")
    public String driverPersonlerNo;
    @SerializedName("drph")
    public String driverPhone;
    /**
     * Raw array of the most recent packages from the server; init consumes it once through
     * addLastPackages and then sets it to null.
     */
    @SerializedName("LastPackages")
    public JsonArray lastPackages;

    /**
     * Must run after deserialization and before getLabel, getNodeTrackingPreference, alarms or
     * updates are used. The order matters: settings, collections and the updater must exist before
     * addLastPackages, because the replay checks settings, fills mAlarms and calls the updater.
     */
    public void init(VelbevexWorldSettings settings) {
        this.mSettings = settings;
        mChanges = new ArrayList<>();
        mAlarms = new HashMap<>();
        mUpdateCounter = 0;
        labelMaker = DeviceLabelMaker.getInstance();
        updater = DeviceUpdater.getInstance();
        // Uses the global world settings for unit conversion, not this.mSettings, so it works here
        // before the replay.
        updateDailyTrip();
        // Replays the stored packages into alarms, sensor values and door or block state.
        addLastPackages();
        // Runs after the replay, so it sees any fuel values the replay wrote. It overwrites
        // fuelLevel with the fallback result, so afterwards fuelLevel holds whichever source won.
        fuelLevel=getFinalFuelLevel();
        // Only a model ending exactly in "X1" counts; the check is case-sensitive.
        isX1Device = deviceModel.endsWith("X1");
    }

    /**
     * Returns the first positive value among fuelLevel, fuelLevelPercent and obdFuelLevel, in that
     * order. For example, with fuelLevel 0 and fuelLevelPercent 42.5 it returns 42.5. The last
     * source is returned even when it is zero or negative.
     */
    public double getFinalFuelLevel(){
        if(fuelLevel>0)return fuelLevel;
        if(fuelLevelPercent>0)return fuelLevelPercent;
        return obdFuelLevel;
    }

    /**
     * Starts from nodeId and replaces it only when the preference names a field that is non-null
     * and non-empty. For example, preference "P" with plate "34ABC" gives "34ABC", but preference
     * "P" with an empty plate still gives nodeId. The preference is read from mSettings, so init
     * must have run.
     */
    public String getNodeTrackingPreference() {
        String retVal = getNode();

        if (mSettings.getTrackingPreference().equals(TrackingPreferencePlate) && getLicensePlate() != null &&
                getLicensePlate().length() > 0) {
            retVal = getLicensePlate();
        } else if (mSettings.getTrackingPreference().equals(TrackingPreferenceDriver) && getDriver() != null &&
                getDriver().length() > 0) {
            retVal = getDriver();
        } else if (mSettings.getTrackingPreference().equals(TrackingPreferenceCrew) && getCrew() != null &&
                getCrew().length() > 0) {
            retVal = getCrew();
        }
        return retVal;
    }

    /**
     * Delegates to the label maker singleton captured in init, which builds the text from this
     * device.
     */
    public String getLabel() {
        return labelMaker.getLabel(this);
    }

    private DeviceLabelMaker labelMaker;
    private DeviceUpdater updater;
    /**
     * Alarms keyed by the alarm's package type, so a newer alarm of the same type replaces the
     * older one.
     */
    public transient HashMap<String, ArvAlarm> mAlarms;
    /**
     * Cleared only by the outermost beginUpdate; it is returned as-is, so callers share this list
     * rather than a copy.
     */
    public transient List<String> mChanges;
    public transient VelbevexWorldSettings mSettings;
    /**
     * Nesting depth of beginUpdate calls; zero means no update batch is open.
     */
    public transient int mUpdateCounter;

    public List<String> getChanges() {
        return mChanges;
    }

    /**
     * Copies the map values into a new list and sorts it newest first; comparing rhs to lhs
     * reverses the natural date order. Changes to the returned list do not affect mAlarms.
     */
    public ArrayList<ArvAlarm> getAlarms() {
        ArrayList<ArvAlarm> alarms = new ArrayList<>(mAlarms.values());
        Collections.sort(alarms, new Comparator<ArvAlarm>() {
            @Override
            public int compare(ArvAlarm lhs, ArvAlarm rhs) {
                return rhs.getDate().compareTo(lhs.getDate());
            }
        });
        return alarms;
    }

    /**
     * Gives the alarm a back-reference to this device before storing it under its package type,
     * replacing any earlier alarm of that type.
     */
    public void addAlarm(ArvAlarm alarm) {
        alarm.setDevice(this);
        mAlarms.put(alarm.getLastPackage(), alarm);
    }

    /**
     * Applies packages that carry door, engine block or temperature timing, stamped with the
     * package's "dat" time. It returns true for the door and block codes it fully handles, and
     * false for temperature codes (after recording their date), for unknown codes and when "dat"
     * cannot be parsed, in which case nothing changes.
     */
    boolean setIfExceptionalAlarm(String packageType, JsonObject jObject){
        Date datDate=null;
        try {
            // Uses the updater singleton's shared date format, so the "dat" text must match that
            // format.
            datDate = DeviceUpdater.getInstance().mFormat.parse(jObject.get("dat").getAsString());
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }

        switch (packageType)
        {
            // Door codes come in pairs per door, one for opened and one for closed; each case
            // stores the settings' localized state text together with the package time.
            case "C618":
                door1State=mSettings.getString(R.string.doorOpened);
                door1Date=datDate;
                return true;
            case "C622":
                door1State=mSettings.getString(R.string.doorClosed);
                door1Date=datDate;
                return true;
            case "C619":
                door2State=mSettings.getString(R.string.doorOpened);
                door2Date=datDate;
                return true;
            case "C623":
                door2State=mSettings.getString(R.string.doorClosed);
                door2Date=datDate;
                return true;
            case "C620":
                door3State=mSettings.getString(R.string.doorOpened);
                door3Date=datDate;
                return true;
            case "C624":
                door3State=mSettings.getString(R.string.doorClosed);
                door3Date=datDate;
                return true;
            case "C621":
                door4State=mSettings.getString(R.string.doorOpened);
                door4Date=datDate;
                return true;
            case "C625":
                door4State=mSettings.getString(R.string.doorClosed);
                door4Date=datDate;
                return true;
            case "C632":
                door5State=mSettings.getString(R.string.doorOpened);
                door5Date=datDate;
                return true;
            case "C633":
                door5State=mSettings.getString(R.string.doorClosed);
                door5Date=datDate;
                return true;
            case "C636":
                door6State=mSettings.getString(R.string.doorOpened);
                door6Date=datDate;
                return true;
            case "C637":
                door6State=mSettings.getString(R.string.doorClosed);
                door6Date=datDate;
                return true;
            // The block and unblock codes read their status code from the package's "bs" or "ubs"
            // key, which getEngineBlockStatus later interprets.
            case "C738":
                blockedStatus =jObject.get("bs").getAsInt();
                blockedStatusDate=datDate;
                return true;
            case "C739":
                unblockedStatus = jObject.get("ubs").getAsInt();
                unblockedStatusDate=datDate;
                return true;
            // Three package codes share each temperature sensor; only the reading time is stored
            // here, and the false return leaves the value itself to other handling.
            case "C510":
            case "C544":
            case "C515":
                temperatureSensor1Date=datDate;
                return false;
            case "C511":
            case "C545":
            case "C516":
                temperatureSensor2Date=datDate;
                return false;
            case "C512":
            case "C546":
            case "C517":
                temperatureSensor3Date=datDate;
                return false;
            case "C513":
            case "C547":
            case "C518":
                temperatureSensor4Date=datDate;
                return false;
        }
        return false;
    }

    /**
     * Marks a block command as queued with the current time. Because this date is now the latest,
     * getEngineBlockStatus reports BLOCK_QUEUED until a newer unblock date arrives.
     */
    public void setBlockedStatusQueued(){
        blockedStatus = ENGINE_STOP_QUEUED_DEVICENOTREADY;
        blockedStatusDate=new Date();
    }
    /**
     * Mirror of the block case: getEngineBlockStatus reports UNBLOCK_QUEUED until a newer block
     * date arrives.
     */
    public void setUnBlockedStatusQueued(){
        unblockedStatus = ENGINE_STOP_QUEUED_DEVICENOTREADY;
        unblockedStatusDate=new Date();
    }

    public enum ENGINE_BLOCK_STATUS {BLOCKED,BLOCK_QUEUED,UNBLOCKED,UNBLOCK_QUEUED};

    /**
     * Whichever of the two dates is later decides which status code is read. For example, a later
     * block date with code 7 gives BLOCKED, with code 6 or 1 gives BLOCK_QUEUED, and with any
     * other code gives UNBLOCKED. A later unblock date with code 8 gives UNBLOCKED, with 6 or 1
     * gives UNBLOCK_QUEUED, with 0 gives BLOCKED, and with other codes keeps the starting
     * UNBLOCKED.
     */
    public ENGINE_BLOCK_STATUS getEngineBlockStatus(){
        ENGINE_BLOCK_STATUS status= ENGINE_BLOCK_STATUS.UNBLOCKED;

        if(blockedStatusDate.getTime()>unblockedStatusDate.getTime()){
            switch (blockedStatus){
                case ENGINE_STOP_STOPVEHICLECOMMANDISACTIVATEDATVEHICLE: //7
                    status = ENGINE_BLOCK_STATUS.BLOCKED;
                    break;
                case ENGINE_STOP_QUEUED_DEVICENOTREADY://6
                case ENGINE_STOP_SUCCED://1
                    status = ENGINE_BLOCK_STATUS.BLOCK_QUEUED;
                    break;
                default:
                    status = ENGINE_BLOCK_STATUS.UNBLOCKED;
                    break;
            }
        }
        else if(unblockedStatusDate.getTime()>blockedStatusDate.getTime()) {
            switch (unblockedStatus) {
                case ENGINE_STOP_UNSTOPVEHICLECOMMANDISACTIVATEDATVEHICLE: //8
                    status = ENGINE_BLOCK_STATUS.UNBLOCKED;
                    break;
                case ENGINE_STOP_QUEUED_DEVICENOTREADY: //6
                case ENGINE_STOP_SUCCED: //1
                    status = ENGINE_BLOCK_STATUS.UNBLOCK_QUEUED;
                    break;
                // A failed unblock leaves the engine reported as blocked.
                case ENGINE_STOP_ERROR: //0
                    status = ENGINE_BLOCK_STATUS.BLOCKED;
                    break;
            }
        }

        return status;
    }

    /**
     * Status codes stored in blockedStatus and unblockedStatus, either from packages or from the
     * queued setters, and interpreted by getEngineBlockStatus.
     */
    public static final int ENGINE_STOP_ERROR = 0x00;
    public static final int ENGINE_STOP_SUCCED = 0x01;
    public static final int ENGINE_STOP_QUEUED_DEVICENOTREADY = 0x06;//Command Saved to be execute later
    public static final int ENGINE_STOP_STOPVEHICLECOMMANDISACTIVATEDATVEHICLE = 0x07;
    public static final int ENGINE_STOP_UNSTOPVEHICLECOMMANDISACTIVATEDATVEHICLE = 0x08;

    /**
     * Feeds each stored package through three independent checks, so one package can become an
     * alarm, update a sensor value and change door or block state all at once. The package type
     * comes from its "lpck" key.
     */
    private void addLastPackages() {
        for (JsonElement jElement : lastPackages) {
            JsonObject jObject = jElement.getAsJsonObject();
            String packageType = jObject.get("lpck").getAsString();

            if (mSettings.isAlarm(packageType)) {
                ArvAlarm alarm = new ArvAlarm(jObject, true);
                addAlarm(alarm);
            }
            if (mSettings.isSensorPackage(packageType)) {
                JsonObject specializedObject = new JsonObject();
                // Wraps the package's "nv" value under the key the settings map this package type
                // to, so the updater applies it as if it were a normal field update.
                specializedObject.add(mSettings.getSensorPackageKey(packageType), jObject.get("nv"));
                updater.updateFromJsonObject(specializedObject, this);
            }
            // The return value is ignored here; only the side effects on door, block and
            // temperature date fields matter.
            setIfExceptionalAlarm(packageType,jObject);

        }
        // Cleared once consumed, so the array is not replayed or kept in memory.
        lastPackages = null;
    }

    public String getNode() {
        return nodeId;
    }

    /**
     * Same value as getNode; both read nodeId.
     */
    public String getNodeId() {
        return nodeId;
    }

    @SerializedName("esm")
    public boolean isStopStarted=false;


    /**
     * Only the outermost call clears the change list. For example, begin, begin, end, end clears
     * once and calls changed once.
     */
    public void beginUpdate() {
        if (mUpdateCounter == 0)
            getChanges().clear();
        mUpdateCounter++;
    }

    /**
     * The guard stops the counter from going below zero, but an endUpdate at depth zero still
     * calls changed.
     */
    public void endUpdate() {
        if (mUpdateCounter > 0)
            mUpdateCounter--;
        if (mUpdateCounter == 0)
            changed();
    }

    /**
     * Runs when the outermost update ends and recomputes dailyTrip from the current odometer
     * fields.
     */
    protected void changed() {
        updateDailyTrip();
    }

    public double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getDvrSn() {
        return dvrSn;
    }

    public int getChannel() {
        return channel;
    }

    public void setDvrSn(String dvrSn) {
        this.dvrSn = dvrSn;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }


    public String getCrew() {
        return crew;
    }

    public void setCrew(String crew) {
        this.crew = crew;
    }

    public String getVehicleGSM() {
        return vehicleGSM;
    }

    public void setVehicleGSM(String vehicleGSM) {
        this.vehicleGSM = vehicleGSM;
    }

    public String getDriverGSM() {
        return driverGSM;
    }

    public void setDriverGSM(String driverGSM) {
        this.driverGSM = driverGSM;
    }

    public String getVehicleOwner() {
        return vehicleOwner;
    }

    public void setVehicleOwner(String vehicleOwner) {
        this.vehicleOwner = vehicleOwner;
    }

    public String getVehicleClass() {
        return vehicleClass;
    }

    public void setVehicleClass(String vehicleClass) {
        this.vehicleClass = vehicleClass;
    }

    public int getVehicleClassId() {
        return vehicleClassId;
    }

    public void setVehicleClassId(int vehicleClassId) {
        this.vehicleClassId = vehicleClassId;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public void setVehicleBrand(String vehicleBrand) {
        this.vehicleBrand = vehicleBrand;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getdVRId() {
        return dVRId;
    }

    public void setdVRId(String dVRId) {
        this.dVRId = dVRId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getVehicleImageName() {
        return vehicleImageName;
    }

    public void setVehicleImageName(String vehicleImageName) {
        this.vehicleImageName = vehicleImageName;
    }

    public String getDriverImageName() {
        return driverImageName;
    }

    public void setDriverImageName(String driverImageName) {
        this.driverImageName = driverImageName;
    }

    public boolean isInStock() {
        return inStock;
    }

    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public String getNodeGroups() {
        return nodeGroups;
    }

    public void setNodeGroups(String nodeGroups) {
        this.nodeGroups = nodeGroups;
    }

    @SerializedName(alternate = {"NODEGROUPSID"}, value = "ngi")
    public String nodeGroupIds;

    /**
     * Stored raw and converted on read through the global distance converter; the int cast drops
     * any fraction, while the setter stores raw units.
     */
    public int getMaxSpeed() {
        return (int) VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(maxSpeed);
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }


    @SerializedName(alternate = {"TRAILERID"}, value = "ti")
    public String trailerId;

    public String getTrailerId() {
        return trailerId;
    }

    public void setTrailerId(String trailerId) {
        this.trailerId = trailerId;
    }

    public boolean deviceIsCallable() {
        return deviceIsCallable;
    }

    public void setDeviceIsCallable(boolean deviceIsCallable) {
        this.deviceIsCallable = deviceIsCallable;
    }

    public boolean getDeviceIsStopable() {
        return deviceIsStopable;
    }

    public void setDeviceIsStopable(boolean deviceIsStopable) {
        this.deviceIsStopable = deviceIsStopable;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getDeviceIdlingAlarmDuration() {
        return deviceIdlingAlarmDuration;
    }

    public void setDeviceIdlingAlarmDuration(int deviceIdlingAlarmDuration) {
        this.deviceIdlingAlarmDuration = deviceIdlingAlarmDuration;
    }

    public boolean isEngineOn() {
        return engineOn;
    }

    public void setEngineOn(boolean engineOn) {
        this.engineOn = engineOn;
    }

    public boolean isEmergencyOn() {
        return emergencyOn;
    }

    public void setEmergencyOn(boolean emergencyOn) {
        this.emergencyOn = emergencyOn;
    }

    public boolean isNoGPS() {
        return noGPS;
    }

    public void setNoGPS(boolean noGPS) {
        this.noGPS = noGPS;
    }

    public Date getNoGPSDate() {
        return noGPSDate;
    }

    public void setNoGPSDate(Date noGPSDate) {
        this.noGPSDate = noGPSDate;
    }

    @SerializedName(alternate = {"START_DISTANCE"}, value = "sdis")
    public double startDistance;
    @SerializedName(alternate = {"START_ODOMETER"}, value = "sodo")
    public double startOdometer;
    @SerializedName(alternate = {"HASHORN"}, value = "hh")
    public boolean hasHorn;
    @SerializedName(alternate = {"HASSIREN"}, value = "hs")
    public boolean hasSiren;
    @SerializedName(alternate = {"HASBUZZER"}, value = "hb")
    public boolean hasBuzzer;

    public double getStartDistance() {
        return startDistance;
    }

    public void setStartDistance(double startDistance) {
        this.startDistance = startDistance;
    }

    public double getStartOdometer() {
        return startOdometer;
    }

    public void setStartOdometer(double startOdometer) {
        this.startOdometer = startOdometer;
    }

    public boolean isHasHorn() {
        return hasHorn;
    }

    public void setHasHorn(boolean hasHorn) {
        this.hasHorn = hasHorn;
    }

    public boolean isHasSiren() {
        return hasSiren;
    }

    public void setHasSiren(boolean hasSiren) {
        this.hasSiren = hasSiren;
    }

    public boolean isHasBuzzer() {
        return hasBuzzer;
    }

    public void setHasBuzzer(boolean hasBuzzer) {
        this.hasBuzzer = hasBuzzer;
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

    /**
     * Cached converted trip distance; it is transient, so Gson and Parcels never carry it.
     */
    public transient double dailyTrip;

    /**
     * Recomputes before returning, so the value always reflects the current odometer fields.
     */
    public double getDailyTrip() {
        updateDailyTrip();
        return dailyTrip;
    }

    /**
     * The trip is odometer minus startOdometer plus startDistance, floored to two decimals and
     * then unit-converted. For example, odometer 1012.345, start 1000 and startDistance 5 give
     * 17.345, floored to 17.34. If startOdometer is not positive or the odometer is below it, the
     * trip is 0.
     */
    public void updateDailyTrip() {
        double dt = 0;
        // Uses the raw odometer field, not getOdometer, so the subtraction happens in stored units
        // before conversion.
        if (startOdometer > 0 && odometer >= startOdometer) {
            dt = (odometer - startOdometer) + startDistance;
        }

        dailyTrip = Math.floor(dt * 100) / 100;
        dailyTrip = VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(dailyTrip);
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

    public int getDeviceIdling() {
        return deviceIdling;
    }

    public void setDeviceIdling(int deviceIdling) {
        this.deviceIdling = deviceIdling;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    /**
     * Returns the speed in display units, while setSpeed stores raw units, so a set followed by a
     * get matches only when the converter leaves values unchanged.
     */
    public double getSpeed() {
        return VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(speed);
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

    /**
     * Besides storing the type, switches park or valet mode for the four mode packet types and
     * leaves the mode alone for any other type. Gson sets the field directly without calling this
     * setter, so deserialized packages do not change the mode.
     */
    public void setLastPackage(String lastPackage) {
        this.lastPackage = lastPackage;
        if(lastPackage.equals(PKTTYPE_PARK_REQUEST))
            setParkStarted(true);
        else if(lastPackage.equals(PKTTYPE_PARK_END))
            setParkStarted(false);
        else if(lastPackage.equals(PKTTYPE_VALE_REQUEST))
            setValetStarted(true);
        else if(lastPackage.equals(PKTTYPE_VALE_END))
            setValetStarted(false);
    }

    /**
     * Converted on read; updateDailyTrip reads the raw field instead.
     */
    public double getOdometer() {
        return VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(odometer);
    }

    public void setOdometer(double odometer) {
        this.odometer = odometer;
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

    @SerializedName("prd")
    public Date positionReceivedDate;

    public int getType() {
        return type;
    }

    public int getDeviceIgnition() {
        return deviceIgnition;
    }

    public void setDeviceIgnition(int deviceIgnition) {
        this.deviceIgnition = deviceIgnition;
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

    public Object getMapObject() {
        return mapObject;
    }

    public void setMapObject(Object mapObject) {
        this.mapObject = mapObject;
    }

    public String getNodeGroupIds() {
        return nodeGroupIds;
    }

    public void setNodeGroupIds(String nodeGroupIds) {
        this.nodeGroupIds = nodeGroupIds;
    }

    public int getStateImageResource() {
        return stateImageResource;
    }

    public void setStateImageResource(int stateImageResource) {
        this.stateImageResource = stateImageResource;
    }

    public double getPedalPosition() {
        return pedalPosition;
    }

    public void setPedalPosition(double pedalPosition) {
        this.pedalPosition = pedalPosition;
    }

    /**
     * Like speed, stored raw and converted only on read.
     */
    public double getCanbusSpeed() {
        return VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(canbusSpeed);
    }

    public void setCanbusSpeed(double canbusSpeed) {
        this.canbusSpeed = canbusSpeed;
    }

    public double getEngineSpeed() {
        return engineSpeed;
    }

    public void setEngineSpeed(double engineSpeed) {
        this.engineSpeed = engineSpeed;
    }

    public double getTotalEngineHours() {
        return totalEngineHours;
    }

    public void setTotalEngineHours(double totalEngineHours) {
        this.totalEngineHours = totalEngineHours;
    }

    /**
     * Converted on read with the same global converter as odometer.
     */
    public double getCanbusOdometer() {
        return VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter().getConverted(canbusOdometer);
    }

    public void setCanbusOdometer(double canbusOdometer) {
        this.canbusOdometer = canbusOdometer;
    }

    public double getEngineCoolantTemperature() {
        return engineCoolantTemperature;
    }

    public void setEngineCoolantTemperature(double engineCoolantTemperature) {
        this.engineCoolantTemperature = engineCoolantTemperature;
    }

    public double getInstantFuelRate() {
        return instantFuelRate;
    }

    public void setInstantFuelRate(double instantFuelRate) {
        this.instantFuelRate = instantFuelRate;
    }

    public double getTotalFuelUsed() {
        return totalFuelUsed;
    }

    public void setTotalFuelUsed(double totalFuelUsed) {
        this.totalFuelUsed = totalFuelUsed;
    }

    /**
     * Derived from valeParkMode rather than stored separately.
     */
    public boolean isValetStarted() {
        return getValeParkMode()==PVM_VALE;
    }
    /**
     * Starting valet always wins. Stopping valet falls back to park if park is the current mode,
     * which cannot happen while valet is active, so it yields PVM_NONE.
     */
    public void setValetStarted(boolean valetStarted) {
        setValeParkMode(valetStarted?PVM_VALE : isParkStarted()?PVM_PARK:PVM_NONE );
    }
    public boolean isParkStarted() {
        return getValeParkMode()==PVM_PARK;
    }
    /**
     * Starting park overrides any valet mode. Stopping park keeps valet if valet is the current
     * mode, otherwise it clears to PVM_NONE.
     */
    public void setParkStarted(boolean parkStarted) {
        setValeParkMode(parkStarted?PVM_PARK:isValetStarted()?PVM_VALE:PVM_NONE );
    }

    /**
     * Single stored mode shared by the park and valet flags; it is carried in JSON and in Parcels.
     */
    @SerializedName("vam")
    public int valeParkMode;

    public int getValeParkMode() {
        return valeParkMode;
    }
    public void setValeParkMode(int valeMode) {
        valeParkMode = valeMode;
    }


    @SerializedName(alternate = {"LATITUDE"}, value = "lat")
    public double latitude;
    @SerializedName(alternate = {"LONGITUDE"}, value = "lon")
    public double longitude;
    @SerializedName(alternate = {"IDLING"}, value = "idl")
    public int deviceIdling;
    @SerializedName(alternate = {"COURSE"}, value = "cor")
    public double course;
    @SerializedName(alternate = {"SPEED"}, value = "spd")
    public double speed;
    @SerializedName(alternate = {"ALTITUDE"}, value = "alt")
    public double altitude;
    @SerializedName(alternate = {"ROAD"}, value = "rd")
    public String road;
    @SerializedName("dt")
    public String district;
    @SerializedName(alternate = {"VILLAGE"}, value = "vl")
    public String village;
    @SerializedName(alternate = {"TOWN"}, value = "tw")
    public String town;
    @SerializedName(alternate = {"CITY"}, value = "ct")
    public String city;
    @SerializedName(alternate = {"COUNTRY"}, value = "cy")
    public String country;
    @SerializedName(alternate = {"ADDRESS"}, value = "adr")
    public String address;
    @SerializedName(alternate = {"SCDRIVER"}, value = "scd")
    public String scDriver;
    @SerializedName(alternate = {"LAKE_RIVER_SEA"}, value = "oc")
    public String lakeRiverOcean;
    @SerializedName(alternate = {"HUMIDITY"}, value = "hy")
    public double humidity;
    @SerializedName(alternate = {"ROUTE"}, value = "rt")
    public String route;
    @SerializedName(alternate = {"ROUTE_DEPT"}, value = "dep")
    public String routeDeparture;
    @SerializedName(alternate = {"BUILDING"}, value = "bg")
    public String building;
    @SerializedName(alternate = {"POSTAL_CODE"}, value = "pc")
    public String postalCode;
    @SerializedName("llp")
    public double liquidLevelPercent;
    @SerializedName(alternate = {"STAND_STILL"}, value = "ss")
    public int standStill;
    /**
     * Type of the latest package, written directly by Gson or through setLastPackage, which also
     * updates the mode.
     */
    @SerializedName(alternate = {"LAST_PACKAGES"}, value = "lpck")
    public String lastPackage;
    @SerializedName(alternate = {"ODOMETER"}, value = "odo")
    public double odometer;
    /**
     * Primary fuel source for getFinalFuelLevel; init overwrites it with the chosen fallback.
     */
    @SerializedName("fl")
    public double fuelLevel;
    /**
     * Transient, so Gson skips it by default despite the annotation, and it is not parceled;
     * getFinalFuelLevel uses it only as the last fallback.
     */
    @SerializedName("OBD_FUEL_LEVEL")
    public transient double obdFuelLevel;

    @SerializedName("fv")
    public double fuelVolume;
    @SerializedName("fd")
    public double fuelDiff;
    @SerializedName(alternate = {"REGION"}, value = "rn")
    public String region;
    @SerializedName(alternate = {"POWERLEVEL"}, value = "pl")
    public double powerLevel;
    @SerializedName(alternate = {"CHARGEPERCENT"}, value = "cp")
    public double chargePercent;
    @SerializedName("tmp")
    public double temperature;
    @SerializedName(alternate = {"IGNITION"}, value = "ign")
    public int deviceIgnition;
    @SerializedName(alternate = {"HUMIDITY_DATE"}, value = "hyd")
    public Date humidityDate;
    @SerializedName("lld")
    public Date liquidLevelDate;
    @SerializedName("nv")
    public double numericValue;

    /**
     * Opaque map handle held only at runtime; it is transient and never parceled.
     */
    public transient Object mapObject;
    @SerializedName(alternate = {"DVR_SERIAL_NUMBER"}, value = "dvrsn")
    public String dvrSn;
    @SerializedName("channel")
    public int channel;

    public transient int lastState;


    /**
     * Image resource id for the current state, runtime only.
     */
    private transient int stateImageResource;

    //PEDAL_POSITION
    @SerializedName("RECV_CANBUS_ACCPEDALPOSITION")
    public double pedalPosition;

    //CANBUS_SPEED
    @SerializedName("RECV_CANBUS_SPEED")
    public double canbusSpeed;

    /**
     * Second fuel source for getFinalFuelLevel, used when fuelLevel is not positive.
     */
    @SerializedName("RECV_CANBUS_FUELLEVELPERCENT")
    public double fuelLevelPercent;

    //ENGINE_SPEED
    @SerializedName("RECV_CANBUS_ENGINESPEED")
    public double engineSpeed;

    //TOTAL_ENGINE_HOURS
    @SerializedName("RECV_CANBUS_TOTAL_ENGINE_HOURS")
    public double totalEngineHours;

    //CANBUS_ODOMETER
    @SerializedName("RECV_CANBUS_ODOMETER")
    public double canbusOdometer;

    //ENGINE_COOLANT_TEMPERATURE
    @SerializedName("RECV_CANBUS_ENGINE_COOLANT_TEMPERATURE")
    public double engineCoolantTemperature;

    //INSTANT_FUEL_RATE
    @SerializedName("RECV_CANBUS_INSTANT_FUEL_RATE")
    public double instantFuelRate;

    //The Total Fuel Used
    @SerializedName("RECV_CANBUS_TOTAL_FUEL_USED")
    public double totalFuelUsed;

    @SerializedName("RECV_TEMPERATURE_SENSOR_1")
    public double temperatureSensor1;
    /**
     * Reading times set by setIfExceptionalAlarm from package dates; like the other sensor dates
     * they are transient and not parceled.
     */
    public transient Date temperatureSensor1Date;
    @SerializedName("RECV_TEMPERATURE_SENSOR_2")
    public double temperatureSensor2;
    public transient Date temperatureSensor2Date;
    @SerializedName("RECV_TEMPERATURE_SENSOR_3")
    public double temperatureSensor3;

    public transient Date temperatureSensor3Date;
    @SerializedName("RECV_TEMPERATURE_SENSOR_4")
    public double temperatureSensor4;
    public transient Date temperatureSensor4Date;

    /**
     * Door times and state texts filled by setIfExceptionalAlarm; each stays null until a package
     * for that door is seen.
     */
    public transient Date door1Date,door2Date,door3Date,door4Date,door5Date,door6Date;
    public transient String door1State,door2State,door3State,door4State,door5State,door6State;
    @SerializedName("did")
    public String dorseSensorId;
    @SerializedName("cn")
    public String chassisNo;//Chassis No

    @SerializedName("tc")
    public String tankCapacity;//Depo hacmi



    @SerializedName("ec")
    public String engineCapacity;//Motor hacmi
    @SerializedName("ftname")
    public String fuelTypeKey;
    @SerializedName("ftid")
    public int fuelTypeId;
    @SerializedName("mname")
    public String modelName;
    @SerializedName("bname")
    public String brandName;
    @SerializedName("mid")
    public int modelId;
    @SerializedName("bid")
    public int brandId;



    /**
     * The getters box the stored double and the setters unbox their argument, so passing null to a
     * setter throws NullPointerException.
     */
    public Double getTemperatureSensor1() {
        return temperatureSensor1;
    }

    public  void setTemperatureSensor1(Double value) {
         temperatureSensor1= value;
    }

    public Double getTemperatureSensor2() {
        return temperatureSensor2;
    }

    public  void setTemperatureSensor2(Double value) {
         temperatureSensor2= value;
    }

    public Double getTemperatureSensor3() {
        return temperatureSensor3;
    }

    public void setTemperatureSensor3(Double value) {
         temperatureSensor3= value;
    }

    public Double getTemperatureSensor4() {
        return temperatureSensor4;
    }

    public  void setTemperatureSensor4(Double value) {
        temperatureSensor4= value;
    }


    /**
     * Prefers driverPhone and falls back to driverGSM, keeping digits only. For example, "+12
     * (345) 67-89" becomes "123456789". It returns null when both are null or empty, and an empty
     * string when the chosen value has no digits.
     */
    public String getDriverPhone() {
        if( driverPhone != null && !driverPhone.isEmpty()) {
            return driverPhone.replaceAll("\\D+", "");
        }
        else if( driverGSM!=null && !driverGSM.isEmpty() ){
            return driverGSM.replaceAll("\\D+", "");
        }
        return null;
    }

    /**
     * True if any of node id, plate or driver contains the text, ignoring case. An empty search
     * text matches every device with at least one of these fields non-null.
     */
    public boolean isTextContainsIgnoreCase(String searchText) {
        return isContainsIgnoreCaseToNodeId(searchText)
                || isContainsIgnoreCaseToPlate(searchText)
                || isContainsIgnoreCaseToDriverName(searchText);
    }

    /**
     * A null plate never matches; both sides are lowercased with the default locale before the
     * contains check.
     */
    public boolean isContainsIgnoreCaseToPlate(String searchText){
        if(licensePlate!=null)
            return licensePlate.toLowerCase().contains(searchText.toLowerCase());
        else
            return false;
    }

    public boolean isContainsIgnoreCaseToNodeId(String searchText){
        if(nodeId!=null)
            return nodeId.toLowerCase().contains(searchText.toLowerCase());
        else
            return false;
    }

    public boolean isContainsIgnoreCaseToDriverName(String searchText){
        if(driver!=null)
            return driver.toLowerCase().contains(searchText.toLowerCase());
        else
            return false;
    }


    /**
     * No-arg constructor, so field initializers such as the default channel count and epoch dates
     * apply when Gson creates the object.
     */
    public ArvDevice(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans as one byte each.
     * Transient runtime state such as mSettings, mAlarms and mChanges is not restored, and fields
     * not written (for example dates, IMEI and attributes) keep their defaults.
     */
    protected ArvDevice(Parcel in) {
        nodeId = in.readString();
        type = in.readInt();
        licensePlate = in.readString();
        driver = in.readString();
        crew = in.readString();
        vehicleGSM = in.readString();
        driverGSM = in.readString();
        vehicleOwner = in.readString();
        vehicleClass = in.readString();
        vehicleClassId = in.readInt();
        vehicleType = in.readString();
        vehicleBrand = in.readString();
        vehicleModel = in.readString();
        load = in.readString();
        dVRId = in.readString();
        imageName = in.readString();
        vehicleImageName = in.readString();
        driverImageName = in.readString();
        inStock = in.readByte() != 0;
        nodeGroups = in.readString();
        nodeGroupIds = in.readString();
        maxSpeed = in.readInt();
        serviceNo = in.readString();
        trailerId = in.readString();
        deviceIsCallable = in.readByte() != 0;
        deviceIsStopable = in.readByte() != 0;
        notes = in.readString();
        deviceIdlingAlarmDuration = in.readInt();
        engineOn = in.readByte() != 0;
        emergencyOn = in.readByte() != 0;
        noGPS = in.readByte() != 0;
        startDistance = in.readDouble();
        startOdometer = in.readDouble();
        hasHorn = in.readByte() != 0;
        hasSiren = in.readByte() != 0;
        hasBuzzer = in.readByte() != 0;
        vehicleId = in.readInt();
        brandId = in.readInt();
        modelId = in.readInt();
        fuelTypeId = in.readInt();
        brandName = in.readString();
        modelName = in.readString();
        fuelTypeKey = in.readString();
        engineCapacity = in.readString();
        tankCapacity = in.readString();
        chassisNo = in.readString();
        dorseSensorId = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        deviceIdling = in.readInt();
        course = in.readDouble();
        speed = in.readDouble();
        altitude = in.readDouble();
        lastAccessSeconds = in.readInt();
        road = in.readString();
        district = in.readString();
        village = in.readString();
        town = in.readString();
        city = in.readString();
        country = in.readString();
        address = in.readString();
        scDriver = in.readString();
        lakeRiverOcean = in.readString();
        humidity = in.readDouble();
        route = in.readString();
        routeDeparture = in.readString();
        building = in.readString();
        postalCode = in.readString();
        liquidLevelPercent = in.readDouble();
        standStill = in.readInt();
        lastPackage = in.readString();
        odometer = in.readDouble();
        fuelLevel = in.readDouble();
        fuelVolume = in.readDouble();
        fuelDiff = in.readDouble();
        region = in.readString();
        powerLevel = in.readDouble();
        chargePercent = in.readDouble();
        temperature = in.readDouble();
        deviceIgnition = in.readInt();
        numericValue = in.readDouble();

        dvrSn = in.readString();
        channel = in.readInt();

        pedalPosition = in.readDouble();
        canbusSpeed = in.readDouble();
        fuelLevelPercent = in.readDouble();
        engineSpeed = in.readDouble();
        totalEngineHours = in.readDouble();
        canbusOdometer = in.readDouble();
        engineCoolantTemperature = in.readDouble();
        instantFuelRate = in.readDouble();
        totalFuelUsed = in.readDouble();

        temperatureSensor1 = in.readDouble();
        temperatureSensor2 = in.readDouble();
        temperatureSensor3 = in.readDouble();
        temperatureSensor4 = in.readDouble();
        // Last value in the stream; it must stay last in writeToParcel too.
        valeParkMode = in.readInt();
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order defines the Parcel layout; any field added or moved here needs the same
     * position in the Parcel constructor, or every later value is read into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeInt(type);
        dest.writeString(licensePlate);
        dest.writeString(driver);
        dest.writeString(crew);
        dest.writeString(vehicleGSM);
        dest.writeString(driverGSM);
        dest.writeString(vehicleOwner);
        dest.writeString(vehicleClass);
        dest.writeInt(vehicleClassId);
        dest.writeString(vehicleType);
        dest.writeString(vehicleBrand);
        dest.writeString(vehicleModel);
        dest.writeString(load);
        dest.writeString(dVRId);
        dest.writeString(imageName);
        dest.writeString(vehicleImageName);
        dest.writeString(driverImageName);
        dest.writeByte((byte) (inStock ? 1 : 0));
        dest.writeString(nodeGroups);
        dest.writeString(nodeGroupIds);
        dest.writeInt(maxSpeed);
        dest.writeString(serviceNo);
        dest.writeString(trailerId);
        dest.writeByte((byte) (deviceIsCallable ? 1 : 0));
        dest.writeByte((byte) (deviceIsStopable ? 1 : 0));
        dest.writeString(notes);
        dest.writeInt(deviceIdlingAlarmDuration);
        dest.writeByte((byte) (engineOn ? 1 : 0));
        dest.writeByte((byte) (emergencyOn ? 1 : 0));
        dest.writeByte((byte) (noGPS ? 1 : 0));
        dest.writeDouble(startDistance);
        dest.writeDouble(startOdometer);
        dest.writeByte((byte) (hasHorn ? 1 : 0));
        dest.writeByte((byte) (hasSiren ? 1 : 0));
        dest.writeByte((byte) (hasBuzzer ? 1 : 0));
        dest.writeInt(vehicleId);
        dest.writeInt(brandId);
        dest.writeInt(modelId);
        dest.writeInt(fuelTypeId);
        dest.writeString(brandName);
        dest.writeString(modelName);
        dest.writeString(fuelTypeKey);
        dest.writeString(engineCapacity);
        dest.writeString(tankCapacity);
        dest.writeString(chassisNo);
        dest.writeString(dorseSensorId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(deviceIdling);
        dest.writeDouble(course);
        dest.writeDouble(speed);
        dest.writeDouble(altitude);
        dest.writeInt(lastAccessSeconds);
        dest.writeString(road);
        dest.writeString(district);
        dest.writeString(village);
        dest.writeString(town);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(address);
        dest.writeString(scDriver);
        dest.writeString(lakeRiverOcean);
        dest.writeDouble(humidity);
        dest.writeString(route);
        dest.writeString(routeDeparture);
        dest.writeString(building);
        dest.writeString(postalCode);
        dest.writeDouble(liquidLevelPercent);
        dest.writeInt(standStill);
        dest.writeString(lastPackage);
        dest.writeDouble(odometer);
        dest.writeDouble(fuelLevel);
        dest.writeDouble(fuelVolume);
        dest.writeDouble(fuelDiff);
        dest.writeString(region);
        dest.writeDouble(powerLevel);
        dest.writeDouble(chargePercent);
        dest.writeDouble(temperature);
        dest.writeInt(deviceIgnition);
        dest.writeDouble(numericValue);

        dest.writeString(dvrSn);
        dest.writeInt(channel);
        dest.writeDouble(pedalPosition);
        dest.writeDouble(canbusSpeed);
        dest.writeDouble(fuelLevelPercent);
        dest.writeDouble(engineSpeed);
        dest.writeDouble(totalEngineHours);
        dest.writeDouble(canbusOdometer);
        dest.writeDouble(engineCoolantTemperature);
        dest.writeDouble(instantFuelRate);
        dest.writeDouble(totalFuelUsed);
        dest.writeDouble(temperatureSensor1);
        dest.writeDouble(temperatureSensor2);
        dest.writeDouble(temperatureSensor3);
        dest.writeDouble(temperatureSensor4);
        dest.writeInt(valeParkMode);
    }


    /**
     * Factory Android uses to rebuild devices and arrays of devices from a Parcel through the
     * protected constructor.
     */
    public static final Creator<ArvDevice> CREATOR = new Creator<ArvDevice>() {
        @Override
        public ArvDevice createFromParcel(Parcel in) {
            return new ArvDevice(in);
        }

        @Override
        public ArvDevice[] newArray(int size) {
            return new ArvDevice[size];
        }
    };

}
