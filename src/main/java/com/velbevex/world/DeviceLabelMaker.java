/*
 * Builds a multi-line text label for a tracked device: a title line followed by one "name: value"
 * line for each field the device's settings ask for, then one line for each matching custom
 * attribute. A lookup table, filled by init, maps numeric string codes to a public field of
 * ArvDevice read by reflection. Each entry also holds a property type, an optional display name,
 * and either a fixed unit string or a unit type resolved when the label is drawn. getLabel walks
 * the device's requested codes in order, formats each value as a date, a converted distance or
 * speed, a duration in seconds, or plain text, and joins the lines with CRLF. The single shared
 * instance must have init called before getLabel or getDurationText, since both read state stored
 * there.
 */
package com.velbevex.world;

import android.util.Log;

import com.velbevex.model.ArvDeviceAttribute;
import com.velbevex.model.AttributeLabel;
import com.velbevex.utils.DistanceUnitConverter;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DeviceLabelMaker {

    /**
     * Settings given to init. They supply localized display names and time-unit words, and their
     * seconds string is compared in getLabel to choose the duration branch.
     */
    private VelbevexWorldSettings mSettings;
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but the table stays
     * null until init runs.
     */
    private static DeviceLabelMaker instance = new DeviceLabelMaker();
    /**
     * Keyed by the codes listed in a device's label settings; null until init completes
     * successfully.
     */
    private HashMap<String, DeviceFieldPack> labelMap;
    /**
     * getField, called on this class in init, resolves only public fields, including inherited
     * public ones.
     */
    private Class<ArvDevice> klazz = ArvDevice.class;
    /**
     * Shared by every getLabel call for type 6 values. It renders 24-hour hours:minutes:seconds
     * followed by day.month.year, using the default locale taken when the class loads.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.getDefault());

    /**
     * Private, so the eager singleton is the only instance.
     */
    private DeviceLabelMaker() {
    }

    /**
     * Stores the settings first because the table initializer below reads mSettings for every
     * display name; reversing these steps would read a null or older settings object. Calling init
     * again rebuilds the table with the new settings' strings.
     */
    public void init(final VelbevexWorldSettings settings) {
        this.mSettings = settings;

        try {
            // The anonymous HashMap subclass fills itself in its initializer block, and the field
            // is assigned only after every put succeeds. One unknown field name therefore throws
            // before assignment and leaves labelMap as it was, which is null on a first call. Each
            // entry pairs a code with a reflected field and a property type, then optionally a
            // display name and either a unit string or a DeviceFieldPack unit type constant.
            labelMap = new HashMap<String, DeviceFieldPack>() {{
                put("110", new DeviceFieldPack(klazz.getField("nodeId"), 2));
                put("107", new DeviceFieldPack(klazz.getField("licensePlate"), 2));
                put("108", new DeviceFieldPack(klazz.getField("driver"), 2));
                put("109", new DeviceFieldPack(klazz.getField("crew"), 2));
                put("111", new DeviceFieldPack(klazz.getField("nodeGroups"), 2, mSettings.getString(R.string.deviceLabelGroup)));
                put("112", new DeviceFieldPack(klazz.getField("vehicleGSM"), 2, mSettings.getString(R.string.deviceLabelVehiclePhoneNumber)));
                put("113", new DeviceFieldPack(klazz.getField("driverGSM"), 2, mSettings.getString(R.string.deviceLabelDriverPhoneNumber)));
                put("114", new DeviceFieldPack(klazz.getField("vehicleOwner"), 2, mSettings.getString(R.string.deviceLabelOwner)));
                put("115", new DeviceFieldPack(klazz.getField("vehicleType"), 2));
                put("116", new DeviceFieldPack(klazz.getField("vehicleClass"), 2));
                put("117", new DeviceFieldPack(klazz.getField("brandName"), 2));
                put("118", new DeviceFieldPack(klazz.getField("modelName"), 2, mSettings.getString(R.string.deviceLabelVehicleModel)));
                put("119", new DeviceFieldPack(klazz.getField("load"), 2, mSettings.getString(R.string.deviceLabelLoad)));
                put("120", new DeviceFieldPack(klazz.getField("scDriver"), 2, mSettings.getString(R.string.deviceLabelDriverIdentificationUnit)));
                // Type 6 entries such as this one are formatted with dateFormat in getLabel rather
                // than printed through String.valueOf.
                put("121", new DeviceFieldPack(klazz.getField("date"), 6, mSettings.getString(R.string.deviceLabelDate)));
                // Speed, daily trip and odometer carry a unit type instead of a unit string, so
                // getLabel converts their numbers and asks the converter for the unit text when
                // the label is drawn.
                put("122", new DeviceFieldPack(klazz.getField("speed"), 4, mSettings.getString(R.string.deviceLabelSpeed), DeviceFieldPack.unitTypeSpeed));
                put("124", new DeviceFieldPack(klazz.getField("dailyTrip"), 4, mSettings.getString(R.string.deviceLabelDailyDistance), DeviceFieldPack.unitTypeDistance));
                put("125", new DeviceFieldPack(klazz.getField("odometer"), 4, mSettings.getString(R.string.deviceLabelOdometer), DeviceFieldPack.unitTypeDistance));
                // These three durations use the localized seconds string as their unit, which is
                // what routes them to getDurationText in getLabel.
                put("126", new DeviceFieldPack(klazz.getField("standStill"), 3, mSettings.getString(R.string.deviceLabelPauseDuration), mSettings.getString(R.string.unitSecond)));
                put("127", new DeviceFieldPack(klazz.getField("deviceIdling"), 3, mSettings.getString(R.string.deviceLabelIdlingDuration), mSettings.getString(R.string.unitSecond)));
                put("128", new DeviceFieldPack(klazz.getField("deviceIgnition"), 3, mSettings.getString(R.string.deviceLabelIgnitionOnDuration), mSettings.getString(R.string.unitSecond)));
                put("129", new DeviceFieldPack(klazz.getField("fuelLevel"), 4, mSettings.getString(R.string.deviceLabelFuelLevelPercentage), "%"));
                put("130", new DeviceFieldPack(klazz.getField("fuelVolume"), 4, mSettings.getString(R.string.deviceLabelFuelLevelLiter), "lt"));
                put("132", new DeviceFieldPack(klazz.getField("humidity"), 4, mSettings.getString(R.string.deviceLabelHumidity)));
                put("133", new DeviceFieldPack(klazz.getField("humidityDate"), 6, mSettings.getString(R.string.deviceLabelHumidityInfoDate)));
                put("134", new DeviceFieldPack(klazz.getField("temperatureSensor1"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor1), "\u00b0C"));
                put("135", new DeviceFieldPack(klazz.getField("temperatureSensor1Date"), 6, mSettings.getString(R.string.deviceLabelTemperatureDate_Sensor1)));
                put("136", new DeviceFieldPack(klazz.getField("temperatureSensor2"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor2), "\u00b0C"));
                put("137", new DeviceFieldPack(klazz.getField("temperatureSensor2Date"), 6, mSettings.getString(R.string.deviceLabelTemperatureDate_Sensor2)));
                put("138", new DeviceFieldPack(klazz.getField("temperatureSensor3"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor3), "\u00b0C"));
                put("139", new DeviceFieldPack(klazz.getField("temperatureSensor3Date"), 6, mSettings.getString(R.string.deviceLabelTemperatureDate_Sensor3)));
                put("140", new DeviceFieldPack(klazz.getField("temperatureSensor4"), 4, mSettings.getString(R.string.deviceLabelTemperature_Sensor4), "\u00b0C"));
                put("141", new DeviceFieldPack(klazz.getField("temperatureSensor4Date"), 6, mSettings.getString(R.string.deviceLabelTemperatureDate_Sensor4)));
                put("150", new DeviceFieldPack(klazz.getField("liquidLevelPercent"), 4, mSettings.getString(R.string.deviceLabelLiquidLevelPercentage), "%"));
                put("152", new DeviceFieldPack(klazz.getField("liquidLevelDate"), 6, mSettings.getString(R.string.deviceLabelLiquidLevelDate)));
                put("153", new DeviceFieldPack(klazz.getField("route"), 2, mSettings.getString(R.string.deviceLabelRoute)));
                put("154", new DeviceFieldPack(klazz.getField("routeDeparture"), 2, mSettings.getString(R.string.deviceLabelRouteViolation)));
                put("155", new DeviceFieldPack(klazz.getField("region"), 2, mSettings.getString(R.string.deviceLabelBuilding_Region)));
                put("156", new DeviceFieldPack(klazz.getField("road"), 2, mSettings.getString(R.string.deviceLabelRoad)));
                put("157", new DeviceFieldPack(klazz.getField("district"), 2, mSettings.getString(R.string.deviceLabelDistrict)));
                put("158", new DeviceFieldPack(klazz.getField("village"), 2, mSettings.getString(R.string.deviceLabelVillage)));
                put("159", new DeviceFieldPack(klazz.getField("postalCode"), 2, mSettings.getString(R.string.deviceLabelPostalCode)));
                put("160", new DeviceFieldPack(klazz.getField("town"), 2, mSettings.getString(R.string.deviceLabelTown)));
                put("161", new DeviceFieldPack(klazz.getField("city"), 2, mSettings.getString(R.string.deviceLabelCity)));
                put("162", new DeviceFieldPack(klazz.getField("country"), 2, mSettings.getString(R.string.deviceLabelCountry)));
                put("163", new DeviceFieldPack(klazz.getField("lakeRiverOcean"), 2, mSettings.getString(R.string.deviceLabelRiver_Sea)));
                put("164", new DeviceFieldPack(klazz.getField("latitude"), 4, mSettings.getString(R.string.deviceLabelLatitude)));
                put("165", new DeviceFieldPack(klazz.getField("longitude"), 4, mSettings.getString(R.string.deviceLabelLongtitude)));
                put("166", new DeviceFieldPack(klazz.getField("chargePercent"), 4, mSettings.getString(R.string.deviceLabelBatteryChargeLevel), "%"));
                // Table order does not matter; output order comes from the device's label list.
                put("142", new DeviceFieldPack(klazz.getField("door1State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor1)));
                put("143", new DeviceFieldPack(klazz.getField("door1Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor1)));
                put("144", new DeviceFieldPack(klazz.getField("door2State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor2)));
                put("145", new DeviceFieldPack(klazz.getField("door2Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor2)));
                put("146", new DeviceFieldPack(klazz.getField("door3State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor3)));
                put("147", new DeviceFieldPack(klazz.getField("door3Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor3)));
                put("148", new DeviceFieldPack(klazz.getField("door4State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor4)));
                put("149", new DeviceFieldPack(klazz.getField("door4Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor4)));
                put("170", new DeviceFieldPack(klazz.getField("door5State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor5)));
                put("171", new DeviceFieldPack(klazz.getField("door5Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor5)));
                put("172", new DeviceFieldPack(klazz.getField("door6State"), 2, mSettings.getString(R.string.deviceLabelDoor_Sensor6)));
                put("173", new DeviceFieldPack(klazz.getField("door6Date"), 6, mSettings.getString(R.string.deviceLabelDoorDate_Sensor6)));
            }};
        } catch (NoSuchFieldException ex) {
            // Only the message is logged; the method returns normally with no table built by this
            // call.
            Log.d("Velbevex", "No Such Field : " + ex.getMessage());
        }
    }

    /**
     * Returns the eager singleton; init must be called on it before any label is built.
     */
    public static DeviceLabelMaker getInstance() {
        return instance;
    }

    /**
     * Returns the title alone when no line is produced; otherwise it returns the title, CRLF, and
     * the lines joined by CRLF. labelMap is read outside the per-field try block, so calling this
     * before init throws to the caller.
     */
    public String getLabel(final ArvDevice device) {

        String title = device.getNodeTrackingPreference();

        ArrayList<String> contentArray = new ArrayList<>();

        // Codes are visited in the order of the device settings, and codes missing from the table
        // are skipped silently. The settings therefore decide both which lines appear and their
        // order.
        for (String l : device.mSettings.getLabels()) {

            if (labelMap.containsKey(l)) {
                // A failure for one code is logged and drops only that line. Causes include
                // reflection access, a non-date value under type 6, or an unparsable number.
                try {

                    DeviceFieldPack deviceFieldPack = labelMap.get(l);

                    Field field = deviceFieldPack.getField();
                    Object obj = field.get(device);
                    // Null field values produce no line.
                    if (obj != null) {

                        String fieldValue = String.valueOf(obj);

                        // property type 6 holds a date value
                        if (deviceFieldPack.getPropertyType() == 6) {
                            fieldValue = dateFormat.format(obj);
                        }

                        // Empty values are skipped, as is any value equal to the title, so the
                        // title is not repeated as a content line.
                        if (fieldValue.length() > 0 && !fieldValue.equals(title)) {

                            String finalValue;

                            if (deviceFieldPack.getUnitType() != DeviceFieldPack.unitTypeNotSet) {

                                // The converter comes from the VelbevexWorld singleton's settings,
                                // not from the settings given to init, and it converts both
                                // distance and speed values.
                                DistanceUnitConverter distanceUnitConverter = VelbevexWorld.getInstance().mSettings.getDistanceUnitConverter();
                                // Stays empty for any unit type other than distance or speed,
                                // which leaves a trailing space after the number.
                                String unitTxt = "";
                                if (deviceFieldPack.getUnitType() == DeviceFieldPack.unitTypeDistance) {
                                    unitTxt = distanceUnitConverter.getDistanceUnitString();
                                } else if (deviceFieldPack.getUnitType() == DeviceFieldPack.unitTypeSpeed) {
                                    unitTxt = distanceUnitConverter.getSpeedUnitString();
                                }

                                // "##.#" keeps at most one fraction digit and drops a zero
                                // fraction: a converted 12.34 prints as "12.3" and 12.0 as "12".
                                // Integer digits are not limited, so 1234.5 stays "1234.5".
                                DecimalFormat decimalFormat = new DecimalFormat("##.#");
                                // The string form is parsed back to a double, so a non-numeric
                                // value throws here and is caught below.
                                fieldValue = decimalFormat.format(distanceUnitConverter.getConverted(Double.parseDouble(fieldValue)));
                                finalValue = String.format("%s: %s %s", deviceFieldPack.getDisplayName(), fieldValue, unitTxt);

                            } else if (deviceFieldPack.getUnit() != null
                                    && deviceFieldPack.getUnit().equals(mSettings.getString(R.string.unitSecond))
                                    && deviceFieldPack.getDisplayName() != null
                                    && deviceFieldPack.getDisplayName().length() > 0) {

                                // Reached only when the unit is the seconds string and a display
                                // name exists. The value must parse as an int, so "12.5" throws
                                // and drops the line; a value of 125 gives "<name>: 2 <minute> 5
                                // <second>".
                                finalValue = String.format("%s: %s", deviceFieldPack.getDisplayName(), getDurationText(Integer.parseInt(fieldValue)));
                            } else {

                                // The display name is prefixed when present, then the unit is
                                // appended after a space. A fuel level of 45 with unit "%" becomes
                                // "<name>: 45 %"; with neither name nor unit, the raw value is
                                // used as it is.
                                if (deviceFieldPack.getDisplayName() != null && deviceFieldPack.getDisplayName().length() > 0) {
                                    fieldValue = String.format("%s: %s", deviceFieldPack.getDisplayName(), fieldValue);
                                }

                                if (deviceFieldPack.getUnit() != null && deviceFieldPack.getUnit().length() > 0) {
                                    finalValue = String.format("%s %s", fieldValue, deviceFieldPack.getUnit());
                                } else {
                                    finalValue = fieldValue;
                                }
                            }

                            contentArray.add(finalValue);
                        }
                    }
                } catch (Exception exp) {
                    Log.e("VelbevexWorldException", exp.getMessage());
                }
            }
        }

        // Custom attributes follow the field lines, ordered by the configured attribute labels.
        // The name match is exact and case-sensitive, every attribute sharing a matched name adds
        // its own line, and attributes with a null name are skipped.
        for (AttributeLabel label : device.mSettings.mAttributeLabels) {
            for (ArvDeviceAttribute attribute : device.attributes) {
                if (attribute.name != null) {
                    if (label.name.contentEquals(attribute.name)) {
                        String attributeValue = label.name + ": " + attribute.value;
                        contentArray.add(attributeValue);
                    }
                }
            }
        }

        // Lines are separated by CRLF, the same separator placed between the title and the content
        // below.
        String contentInfo = StringUtils.join(contentArray, "\r\n");

        if (contentArray.size() != 0) {

            title = String.format("%s\r\n%s", title, contentInfo);
        }

        return title;
    }

    /**
     * Example: 90061 gives "1 <day> 1 <hour>
     * 1 <minute> 1 <second>" (90061 / 86400 = 1, remainder 3661; 3661 / 3600 = 1, remainder 61;
     * then 1 minute and 1 second).
     */
    public String getDurationText(int seconds) {

        int day = 0;
        int hour = 0;
        int minute = 0;
        int second = 0;

        // These unit words come from the settings given to init, so this method also requires init
        // to have run.
        String dayLabel = mSettings.getString(R.string.unitDay);
        String hourLabel = mSettings.getString(R.string.unitHour);
        String minuteLabel = mSettings.getString(R.string.unitMinute);
        String secondLabel = mSettings.getString(R.string.unitSecond);

        // Splits the total with integer division and remainders by 86400, 3600 and 60. For
        // example, 3605 gives 0 days, 1 hour, 0 minutes and 5 seconds.
        day = seconds / (24 * 60 * 60);
        int totalSqnDay = seconds % (24 * 60 * 60);
        hour = totalSqnDay / (60 * 60);
        int totalSqnHour = totalSqnDay % (60 * 60);
        minute = totalSqnHour / 60;
        second = totalSqnHour % 60;

        String result = "";

        // Each nonzero part is appended with a leading space and zero parts are left out. For 3605
        // this builds " 1 <hour> 5 <second>", with no minute part.
        if (day > 0)
            result = String.format("%s %s %s", result, day, dayLabel);

        if (hour > 0)
            result = String.format("%s %s %s", result, hour, hourLabel);

        if (minute > 0)
            result = String.format("%s %s %s", result, minute, minuteLabel);

        if (second > 0)
            result = String.format("%s %s %s", result, second, secondLabel);

        // Any appended part makes the string longer than one character, so this strips only the
        // leading space. Zero or negative input leaves the string empty and yields "0 <second>".
        if (result.length() > 1)
            result = result.substring(1);
        else
            result = String.format("0 %s", secondLabel);

        return result;
    }

}
