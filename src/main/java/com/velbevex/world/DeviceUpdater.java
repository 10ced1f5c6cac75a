/*
 * Copies values from a JSON object received for a device onto an ArvDevice through reflection,
 * with no per-field setters. init builds a table that maps each short JSON key to a public
 * ArvDevice field, a type code that picks the conversion, and optional display label and unit text
 * taken from the settings. updateFromJsonObject then walks the object's entries, converts each
 * known non-null value by its type code and writes it into the device, all between the device's
 * beginUpdate and endUpdate calls. One shared instance serves all callers, and init has to run
 * before any update or no field gets written.
 */
package com.velbevex.world;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DeviceUpdater {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the key table
     * does not exist until init runs.
     */
    private static DeviceUpdater mInstance = new DeviceUpdater();
    /**
     * Reflection target for every getField lookup in init. getField only finds public fields,
     * inherited ones included, so each mapped ArvDevice member must be public.
     */
    private Class<ArvDevice> klazz = ArvDevice.class;
    /**
     * Read only while init builds the table, to fetch label and unit strings.
     */
    private VelbevexWorldSettings mSettings;
    /**
     * Parses date-typed values (type 6) from 14-digit strings with no separators: a four-digit
     * year, then month, day, 24-hour hour, minute and second. Every update call on the singleton
     * shares this one instance.
     */
    final DateFormat mFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    // Property types: 2 string, 3 int, 4 double, 5 boolean, 6 date, 7 long, 8 device state
    private HashMap<String, DeviceFieldPack> mDeviceFieldMap;

    /**
     * Private so that the instance held in mInstance is the only one.
     */
    private DeviceUpdater() {
    }

    public static DeviceUpdater getInstance() {
        return mInstance;
    }

    /**
     * Rebuilds the key table from scratch on each call. Label text fetched from p_Settings here
     * stays fixed until init is called again.
     */
    public void init(VelbevexWorldSettings p_Settings) {
        mSettings = p_Settings;
        // If any field name below is missing from ArvDevice, getField throws inside the
        // initializer and the new map is never assigned. mDeviceFieldMap then keeps its previous
        // value (null on a first call), so one bad name disables every key, not just its own.
        try {
            // This is an anonymous HashMap subclass whose instance initializer runs all the puts
            // below before the assignment. It holds a reference to this updater.
            mDeviceFieldMap = new HashMap<String, DeviceFieldPack>() {
                {
                    // Type 2 entries are written with Field.set of value.getAsString(), so a JSON
                    // number under such a key is stored as its text form.
                    put("ni", new DeviceFieldPack(klazz.getField("nodeId"), 2));
                    put("l", new DeviceFieldPack(klazz.getField("licensePlate"), 2));
                    put("d", new DeviceFieldPack(klazz.getField("driver"), 2));
                    put("dp", new DeviceFieldPack(klazz.getField("driverGSM"), 2));
                    put("drph", new DeviceFieldPack(klazz.getField("driverPhone"), 2));
                    // The optional third and fourth arguments carry a display label and a unit,
                    // and entries without them, like those above, have neither. This class itself
                    // only uses the field and the type code.
                    put("c", new DeviceFieldPack(klazz.getField("crew"), 2, mSettings.getString(R.string.deviceLabelCrew)));
                    put("vg", new DeviceFieldPack(klazz.getField("vehicleGSM"), 2, mSettings.getString(R.string.deviceLabelVehiclePhoneNumber)));
                    // Targets the same field as "dp". When both keys arrive in one object,
                    // whichever entry comes later in the object's iteration order sets driverGSM.
                    put("dg", new DeviceFieldPack(klazz.getField("driverGSM"), 2, mSettings.getString(R.string.deviceLabelDriverPhoneNumber)));
                    put("vo", new DeviceFieldPack(klazz.getField("vehicleOwner"), 2, mSettings.getString(R.string.deviceLabelOwner)));
                    put("vc", new DeviceFieldPack(klazz.getField("vehicleClass"), 2));
                    put("vt", new DeviceFieldPack(klazz.getField("vehicleType"), 2));
                    put("vb", new DeviceFieldPack(klazz.getField("vehicleBrand"), 2));
                    put("vm", new DeviceFieldPack(klazz.getField("vehicleModel"), 2, mSettings.getString(R.string.deviceLabelVehicleModel)));
                    put("o", new DeviceFieldPack(klazz.getField("load"), 2, mSettings.getString(R.string.deviceLabelLoad)));
                    put("dvr", new DeviceFieldPack(klazz.getField("dVRId"), 2));
                    put("img", new DeviceFieldPack(klazz.getField("imageName"), 2));
                    put("vimg", new DeviceFieldPack(klazz.getField("vehicleImageName"), 2));
                    put("dimg", new DeviceFieldPack(klazz.getField("driverImageName"), 2));
                    // Type 5 goes through getAsBoolean. For a JSON string Gson applies
                    // Boolean.parseBoolean, so only "true", in any letter case, gives true.
                    put("is", new DeviceFieldPack(klazz.getField("inStock"), 5));
                    put("ng", new DeviceFieldPack(klazz.getField("nodeGroups"), 2, mSettings.getString(R.string.deviceLabelGroup)));
                    put("ngi", new DeviceFieldPack(klazz.getField("nodeGroupIds"), 2));
                    put("ms", new DeviceFieldPack(klazz.getField("maxSpeed"), 3));
                    put("sn", new DeviceFieldPack(klazz.getField("serviceNo"), 2));
                    put("ti", new DeviceFieldPack(klazz.getField("trailerId"), 2));
                    put("ic", new DeviceFieldPack(klazz.getField("deviceIsCallable"), 5));
                    put("it", new DeviceFieldPack(klazz.getField("deviceIsStopable"), 5));
                    put("nts", new DeviceFieldPack(klazz.getField("notes"), 2));
                    put("iad", new DeviceFieldPack(klazz.getField("deviceIdlingAlarmDuration"), 3));
                    put("eon", new DeviceFieldPack(klazz.getField("engineOn"), 5));
                    put("emo", new DeviceFieldPack(klazz.getField("emergencyOn"), 5));
                    put("nog", new DeviceFieldPack(klazz.getField("noGPS"), 5));
                    // Type 6 fields receive a java.util.Date parsed with mFormat. An unparsable
                    // string leaves the previous date in place.
                    put("nogd", new DeviceFieldPack(klazz.getField("noGPSDate"), 6));
                    put("sdis", new DeviceFieldPack(klazz.getField("startDistance"), 4));
                    put("sodo", new DeviceFieldPack(klazz.getField("startOdometer"), 4));
                    put("hh", new DeviceFieldPack(klazz.getField("hasHorn"), 5));
                    put("hs", new DeviceFieldPack(klazz.getField("hasSiren"), 5));
                    put("hb", new DeviceFieldPack(klazz.getField("hasBuzzer"), 5));
                    // Type 8 stores the int through Field.set as a boxed Integer, and
                    // updateFromJsonObject filters one value out before writing.
                    put("ste", new DeviceFieldPack(klazz.getField("state"), 8));
                    put("lat", new DeviceFieldPack(klazz.getField("latitude"), 4, mSettings.getString(R.string.deviceLabelLatitude)));
                    put("lon", new DeviceFieldPack(klazz.getField("longitude"), 4, mSettings.getString(R.string.deviceLabelLongtitude)));
                    put("dat", new DeviceFieldPack(klazz.getField("date"), 6, mSettings.getString(R.string.deviceLabelDate)));
                    // Duration fields carry the seconds unit text from settings as their fourth
                    // argument.
                    put("idl", new DeviceFieldPack(klazz.getField("deviceIdling"), 3, mSettings.getString(R.string.deviceLabelIdlingDuration), mSettings.getString(R.string.unitSecond)));
                    put("cor", new DeviceFieldPack(klazz.getField("course"), 4));
                    put("spd", new DeviceFieldPack(klazz.getField("speed"), 4, mSettings.getString(R.string.deviceLabelSpeed), mSettings.getString(R.string.unitKilometerPerHour)));
                    put("alt", new DeviceFieldPack(klazz.getField("altitude"), 3));
                    put("las", new DeviceFieldPack(klazz.getField("lastAccessSeconds"), 3));
                    put("rd", new DeviceFieldPack(klazz.getField("road"), 2, mSettings.getString(R.string.deviceLabelRoad)));
                    put("dt", new DeviceFieldPack(klazz.getField("district"), 2, mSettings.getString(R.string.deviceLabelDistrict)));
                    put("vl", new DeviceFieldPack(klazz.getField("village"), 2, mSettings.getString(R.string.deviceLabelVillage)));
                    put("tw", new DeviceFieldPack(klazz.getField("town"), 2, mSettings.getString(R.string.deviceLabelTown)));
                    put("ct", new DeviceFieldPack(klazz.getField("city"), 2, mSettings.getString(R.string.deviceLabelCity)));
                    put("cy", new DeviceFieldPack(klazz.getField("country"), 2, mSettings.getString(R.string.deviceLabelCountry)));
                    put("adr", new DeviceFieldPack(klazz.getField("address"), 2));
                    put("scd", new DeviceFieldPack(klazz.getField("scDriver"), 2, mSettings.getString(R.string.deviceLabelDriverIdentificationUnit)));
                    put("oc", new DeviceFieldPack(klazz.getField("lakeRiverOcean"), 2, mSettings.getString(R.string.deviceLabelRiver_Sea)));
                    put("hy", new DeviceFieldPack(klazz.getField("humidity"), 4, mSettings.getString(R.string.deviceLabelHumidity)));
                    put("rt", new DeviceFieldPack(klazz.getField("route"), 2, mSettings.getString(R.string.deviceLabelRoute)));
                    put("dep", new DeviceFieldPack(klazz.getField("routeDeparture"), 2, mSettings.getString(R.string.deviceLabelRouteViolation)));
                    put("bg", new DeviceFieldPack(klazz.getField("building"), 2));
                    put("pc", new DeviceFieldPack(klazz.getField("postalCode"), 2, mSettings.getString(R.string.deviceLabelPostalCode)));
                    // Some units are literal text such as "%", "lt" and "°C" rather than settings
                    // strings.
                    put("llp", new DeviceFieldPack(klazz.getField("liquidLevelPercent"), 4, mSettings.getString(R.string.deviceLabelLiquidLevelPercentage), "%"));
                    put("ss", new DeviceFieldPack(klazz.getField("standStill"), 3, mSettings.getString(R.string.deviceLabelPauseDuration), mSettings.getString(R.string.unitSecond)));
                    put("lpck", new DeviceFieldPack(klazz.getField("lastPackage"), 2));
                    put("odo", new DeviceFieldPack(klazz.getField("odometer"), 4, mSettings.getString(R.string.deviceLabelOdometer), mSettings.getString(R.string.unitKilometer)));
                    put("fl", new DeviceFieldPack(klazz.getField("fuelLevel"), 4, mSettings.getString(R.string.deviceLabelFuelLevelPercentage), "%"));
                    put("fv", new DeviceFieldPack(klazz.getField("fuelVolume"), 4, mSettings.getString(R.string.deviceLabelFuelLevelLiter), "lt"));
                    put("fd", new DeviceFieldPack(klazz.getField("fuelDiff"), 4));
                    put("rn", new DeviceFieldPack(klazz.getField("region"), 2, mSettings.getString(R.string.deviceLabelBuilding_Region)));
                    put("pl", new DeviceFieldPack(klazz.getField("powerLevel"), 4));
                    put("cp", new DeviceFieldPack(klazz.getField("chargePercent"), 4, mSettings.getString(R.string.deviceLabelBatteryChargeLevel), "%"));
                    put("tmp", new DeviceFieldPack(klazz.getField("temperature"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor1), "°C"));
                    put("prd", new DeviceFieldPack(klazz.getField("positionReceivedDate"), 6));
                    put("ign", new DeviceFieldPack(klazz.getField("deviceIgnition"), 3, mSettings.getString(R.string.deviceLabelIgnitionOnDuration), mSettings.getString(R.string.unitSecond)));
                    put("hyd", new DeviceFieldPack(klazz.getField("humidityDate"), 6, mSettings.getString(R.string.deviceLabelHumidityInfoDate)));
                    put("lld", new DeviceFieldPack(klazz.getField("liquidLevelDate"), 6, mSettings.getString(R.string.deviceLabelLiquidLevelDate)));
                    put("nv", new DeviceFieldPack(klazz.getField("numericValue"), 3));
                    // Upper-case keys must match exactly as written, because HashMap lookups are
                    // case-sensitive and a lower-case variant would be ignored.
                    put("OBD_FUEL_LEVEL", new DeviceFieldPack(klazz.getField("obdFuelLevel"), 4));
                    put("dvrsn", new DeviceFieldPack(klazz.getField("dvrSn"), 2));
                    put("channel", new DeviceFieldPack(klazz.getField("channel"), 2));
                    put("RECV_CANBUS_ACCPEDALPOSITION", new DeviceFieldPack(klazz.getField("pedalPosition"), 4));
                    put("RECV_CANBUS_SPEED", new DeviceFieldPack(klazz.getField("canbusSpeed"), 4));
                    // Shares fuelLevel, label and unit with "fl". If both keys appear in one
                    // object, the later entry wins.
                    put("RECV_CANBUS_FUELLEVELPERCENT", new DeviceFieldPack(klazz.getField("fuelLevel"), 4, mSettings.getString(R.string.deviceLabelFuelLevelPercentage), "%"));
                    put("RECV_CANBUS_ENGINESPEED", new DeviceFieldPack(klazz.getField("engineSpeed"), 4));
                    put("RECV_CANBUS_TOTAL_ENGINE_HOURS", new DeviceFieldPack(klazz.getField("totalEngineHours"), 4));
                    put("RECV_CANBUS_ODOMETER", new DeviceFieldPack(klazz.getField("canbusOdometer"), 4));
                    put("RECV_CANBUS_ENGINE_COOLANT_TEMPERATURE", new DeviceFieldPack(klazz.getField("engineCoolantTemperature"), 4));
                    put("RECV_CANBUS_INSTANT_FUEL_RATE", new DeviceFieldPack(klazz.getField("instantFuelRate"), 4));
                    put("RECV_CANBUS_TOTAL_FUEL_USED", new DeviceFieldPack(klazz.getField("totalFuelUsed"), 4));
                    // "tmp" and this key use the same Sensor1 label but write different fields,
                    // temperature and temperatureSensor1.
                    put("RECV_TEMPERATURE_SENSOR_1", new DeviceFieldPack(klazz.getField("temperatureSensor1"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor1), "°C"));
                    put("RECV_TEMPERATURE_SENSOR_2", new DeviceFieldPack(klazz.getField("temperatureSensor2"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor2), "°C"));
                    put("RECV_TEMPERATURE_SENSOR_3", new DeviceFieldPack(klazz.getField("temperatureSensor3"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor3), "°C"));
                    put("RECV_TEMPERATURE_SENSOR_4", new DeviceFieldPack(klazz.getField("temperatureSensor4"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor4), "°C"));
                    // Stored as type 3, so a JSON boolean under this key makes getAsInt throw, and
                    // the entry is skipped.
                    put("vam", new DeviceFieldPack(klazz.getField("valeParkMode"), 3));

                }
            };


        } catch (NoSuchFieldException e) {
            // Only the message is logged and nothing is rethrown. Callers can only tell that init
            // failed because later updates write no fields.
            Log.d("Velbevex", "No Such Field : " + e.getMessage());
        }


    }

    /**
     * Applies one JSON update to p_ArvDevice in place. Unknown keys, JSON nulls and values that
     * fail conversion are left out, so the device keeps its earlier value for them and nothing is
     * ever cleared. Example: {"spd": 42.5, "xyz": 1, "ms": null} sets speed to 42.5 and leaves
     * maxSpeed and everything else untouched.
     */
    public void updateFromJsonObject(JsonObject p_Object, ArvDevice p_ArvDevice) {
        // Opened before any write and closed by endUpdate at the end on every normal return,
        // including when the alarm path below takes over.
        p_ArvDevice.beginUpdate();
        Set<Map.Entry<String, JsonElement>> set = p_Object.entrySet();

        // When the device consumes the object as an exceptional alarm, the generic field copy is
        // skipped entirely.
        if (!isExceptionalAlarms(p_Object,p_ArvDevice)) {

            for (Map.Entry<String, JsonElement> entry : set) {
                // Each entry has its own try, so one bad value is printed and skipped while later
                // entries still apply. For example, "abc" under an int key makes getAsInt throw
                // NumberFormatException.
                try {
                    String key = entry.getKey();
                    JsonElement value = entry.getValue();
                    // Gson represents JSON null as JsonNull.INSTANCE, so a null in the update
                    // never overwrites a stored value. Before init, mDeviceFieldMap is null and
                    // this line throws, which the catches below turn into one printed stack trace
                    // per entry.
                    if (mDeviceFieldMap.containsKey(key) && value != null && value != JsonNull.INSTANCE) {
                        // The type code stored by init picks the typed reflective setter. If the
                        // target field's type cannot accept the converted value, the setter throws
                        // IllegalArgumentException, which the generic catch handles.
                        switch (mDeviceFieldMap.get(key).getPropertyType()) {

                            case 4: {
                                mDeviceFieldMap.get(key).getField().setDouble(p_ArvDevice, value.getAsDouble());
                                break;
                            }
                            case 3: {
                                mDeviceFieldMap.get(key).getField().setInt(p_ArvDevice, value.getAsInt());
                                break;
                            }
                            case 2: {
                                mDeviceFieldMap.get(key).getField().set(p_ArvDevice, value.getAsString());
                                break;
                            }
                            case 5: {
                                mDeviceFieldMap.get(key).getField().setBoolean(p_ArvDevice, value.getAsBoolean());
                                break;
                            }
                            case 6: {
                                // If DateFormat.parse fails it throws ParseException, and the
                                // field keeps its previous date.
                                mDeviceFieldMap.get(key).getField().set(p_ArvDevice, mFormat.parse(value.getAsString()));
                                break;
                            }
                            case 7: {
                                mDeviceFieldMap.get(key).getField().setLong(p_ArvDevice, value.getAsLong());
                                break;
                            }
                            // Example: {"ste": 11} leaves state unchanged, while {"ste": 3} stores
                            // 3.
                            case 8: {
                                // State 11 is not stored
                                if (value.getAsInt() != 11) {
                                    mDeviceFieldMap.get(key).getField().set(p_ArvDevice, value.getAsInt());
                                }
                                break;
                            }
                            // Reached only for a type code that has no case here. Unknown JSON
                            // keys never get this far, because the containsKey test filters them
                            // out silently.
                            default:
                                Log.d("Velbevex","Field Not Found");
                                break;

                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Catches the remaining runtime failures, such as Gson conversion errors or
                    // mismatched field types, so they too skip just this entry.
                    e.printStackTrace();
                }

            }
        }

        p_ArvDevice.endUpdate();

    }

    /**
     * Returns true only when the object has both "lpck" and "dat", "lpck" is a primitive, and
     * ArvDevice.setIfExceptionalAlarm reports that it handled the object. That call receives the
     * lpck text and the whole object.
     */
    private boolean isExceptionalAlarms(JsonObject p_Object,ArvDevice p_ArvDevice) {
        // isJsonPrimitive keeps getAsString off arrays, objects and JSON null, which could throw
        // here outside any per-entry try. A numeric lpck passes the check and is read as its text.
        if (p_Object.has("lpck") && p_Object.has("dat") && p_Object.get("lpck").isJsonPrimitive()) {
            return p_ArvDevice.setIfExceptionalAlarm(p_Object.get("lpck").getAsString(),p_Object);
        }else{
            // Without both keys, the normal field-by-field copy runs.
            return false;
        }

    }
}
