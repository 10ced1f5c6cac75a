/*
 * Builds the filter sets that each report type offers, as new lists of ReportFilterBase objects.
 * Each public static method fills one or more ReportFilterSelectionItem lists, reading every label
 * through ResourceHelper's context at call time, then passes those lists into filter constructors.
 * The results always start with a DeviceReportFilter, a DateReportFilter and a
 * ColumnsReportFilter, in that order; some report types add one or two more filters after them.
 * Nothing is cached or shared between calls, so every call creates new filter objects, item
 * objects and label strings.
 */
package com.velbevex.mobile.models.reports;

import com.velbevex.arventosdk.utils.ResourceHelper;
import com.velbevex.mobile.R;
import com.velbevex.mobile.models.reports.filters.ColumnsReportFilter;
import com.velbevex.mobile.models.reports.filters.DateReportFilter;
import com.velbevex.mobile.models.reports.filters.DetailReportFilter;
import com.velbevex.mobile.models.reports.filters.DeviceReportFilter;
import com.velbevex.mobile.models.reports.filters.ReportFilterBase;
import com.velbevex.mobile.models.reports.filters.SpeedTemperatureReportFilter;
import com.velbevex.mobile.models.reports.filters.TemperatureSensorReportFilter;
import com.velbevex.mobile.models.reports.filters.WorkingReportFilter;

import java.util.ArrayList;

/**
 * Has only static factory methods and no fields, so it holds no state between calls. Each method
 * stands alone and can be called in any order. Column, alarm and working lists are rebuilt inside
 * each method rather than shared, so editing one report's list leaves the others unchanged.
 */
public class ReportFilters
{
    /**
     * Returns four filters: device, date, columns and speed/temperature. It is the only factory
     * that fills all three ColumnsReportFilter lists (columns, alarms, sensors), so it does the
     * most label lookups: 20 column, 44 alarm and 6 sensor items, which is 70 getString calls per
     * invocation.
     */
    public static ArrayList<ReportFilterBase> getGeneralReportFilters()
    {
        // Column items use the String-key constructor; alarm, sensor, summary and fuel items
        // elsewhere use the int-id constructor. Keys such as "lColumnPlate" are passed through as
        // literal strings, so a key changed here must match whatever reads it downstream.
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        // Plate and driver are the only column entries built with true as the third argument. All
        // 18 other entries in this list pass false, and the same true/false split is repeated in
        // every factory below.
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));
        // From here to the end of the list, the entries appear only in this general report. The
        // speed, distance and alarm factories stop at the driver-recognition entry and then add
        // only the address entry.
        columnItems.add(new ReportFilterSelectionItem("lColumnSeparateDateTime", ResourceHelper.getContext().getString(R.string.reportColumnSeparateDateTime), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnLatitude", ResourceHelper.getContext().getString(R.string.reportColumnLatitude), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnLongitude", ResourceHelper.getContext().getString(R.string.reportColumnLongitude), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnAltitude", ResourceHelper.getContext().getString(R.string.reportColumnAltitude), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDistance", ResourceHelper.getContext().getString(R.string.reportColumnDistance), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnStandStillTime", ResourceHelper.getContext().getString(R.string.reportColumnStandStillTime), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnIdleTime", ResourceHelper.getContext().getString(R.string.reportColumnIdleTime), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnContactOnTime", ResourceHelper.getContext().getString(R.string.reportColumnContactOnTime), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnSource", ResourceHelper.getContext().getString(R.string.reportColumnSource), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnRegion", ResourceHelper.getContext().getString(R.string.reportColumnRegion), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDistanceCounter", ResourceHelper.getContext().getString(R.string.reportColumnDistanceCounter), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnAccumulatorVoltage", ResourceHelper.getContext().getString(R.string.reportColumnAccumulatorVoltage), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnTrailerId", ResourceHelper.getContext().getString(R.string.reportColumnTrailerId), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnRoute", ResourceHelper.getContext().getString(R.string.reportColumnRoute), false));
        // The address entry comes last in this list, as it does in the speed, distance and alarm
        // lists. The daily summary, working, temperature and fuel lists leave it out.
        columnItems.add(new ReportFilterSelectionItem("lColumnShowingAddressWithColumns", ResourceHelper.getContext().getString(R.string.reportColumnShowingAddressWithColumns), false));

        // This 44-entry alarm list is repeated entry for entry in getAlarmReportFilters. Changing
        // an id or label here without making the same change there makes the two reports disagree.
        ArrayList<ReportFilterSelectionItem> alarmItems = new ArrayList<>();
        // The ids are in neither numeric nor label order, and the list keeps the order in which
        // they are added. Each id from 101 to 150 occurs at most once. Ids 120, 127, 139 and 142
        // to 144 do not occur, so the list has 44 rather than 50 entries.
        alarmItems.add(new ReportFilterSelectionItem(116, ResourceHelper.getContext().getString(R.string.reportAlarmEmergency), false));
        alarmItems.add(new ReportFilterSelectionItem(115, ResourceHelper.getContext().getString(R.string.reportAlarmAccelerationDecelerationAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(140, ResourceHelper.getContext().getString(R.string.reportAlarmRelativeHumidityAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(122, ResourceHelper.getContext().getString(R.string.reportAlarmDevicePowerSwitchedToAccumulator), false));
        alarmItems.add(new ReportFilterSelectionItem(121, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceElectricAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(123, ResourceHelper.getContext().getString(R.string.reportAlarmDevicePowerSwitchedToBattery), false));
        alarmItems.add(new ReportFilterSelectionItem(132, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceSleepModeAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(131, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceRemovedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(114, ResourceHelper.getContext().getString(R.string.reportAlarmRegionEntryAndExitAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(128, ResourceHelper.getContext().getString(R.string.reportAlarmHijack), false));
        alarmItems.add(new ReportFilterSelectionItem(141, ResourceHelper.getContext().getString(R.string.reportAlarmDewAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(135, ResourceHelper.getContext().getString(R.string.reportAlarmDumpBedIsUpAndDownAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(133, ResourceHelper.getContext().getString(R.string.reportAlarmFuelLidCoverOpenedAndClosedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(134, ResourceHelper.getContext().getString(R.string.reportAlarmTrailerConnectedAndDisconnectedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(111, ResourceHelper.getContext().getString(R.string.reportAlarmStandStillAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(119, ResourceHelper.getContext().getString(R.string.reportAlarmConnectedtoGPRS), false));
        alarmItems.add(new ReportFilterSelectionItem(112, ResourceHelper.getContext().getString(R.string.reportAlarmMotionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(101, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(106, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(107, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmIntercity), false));
        alarmItems.add(new ReportFilterSelectionItem(108, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmCity), false));
        alarmItems.add(new ReportFilterSelectionItem(109, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmHighway), false));
        alarmItems.add(new ReportFilterSelectionItem(110, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmRoute), false));
        alarmItems.add(new ReportFilterSelectionItem(117, ResourceHelper.getContext().getString(R.string.reportAlarmDoorAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(118, ResourceHelper.getContext().getString(R.string.reportAlarmContactAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(138, ResourceHelper.getContext().getString(R.string.reportAlarmMixerTurningDirectionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(129, ResourceHelper.getContext().getString(R.string.reportAlarmPossibleAccident), false));
        alarmItems.add(new ReportFilterSelectionItem(104, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmHighway), false));
        alarmItems.add(new ReportFilterSelectionItem(124, ResourceHelper.getContext().getString(R.string.reportAlarmRouteAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(113, ResourceHelper.getContext().getString(R.string.reportAlarmIdlingAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(105, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmRoute), false));
        // The four temperature-sensor alarm entries take consecutive ids 145 to 148, in the same
        // order as their label resources 1 to 4.
        alarmItems.add(new ReportFilterSelectionItem(145, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm1), false));
        alarmItems.add(new ReportFilterSelectionItem(146, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm2), false));
        alarmItems.add(new ReportFilterSelectionItem(147, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm3), false));
        alarmItems.add(new ReportFilterSelectionItem(148, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm4), false));
        alarmItems.add(new ReportFilterSelectionItem(130, ResourceHelper.getContext().getString(R.string.reportAlarmDriverCardAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(125, ResourceHelper.getContext().getString(R.string.reportAlarmDriverRecognitionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(102, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmIntercity), false));
        alarmItems.add(new ReportFilterSelectionItem(103, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmCity), false));
        alarmItems.add(new ReportFilterSelectionItem(136, ResourceHelper.getContext().getString(R.string.reportAlarmTaximeterTurnedOnAndOffAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(126, ResourceHelper.getContext().getString(R.string.reportAlarmTechnicalAssistance), false));
        alarmItems.add(new ReportFilterSelectionItem(137, ResourceHelper.getContext().getString(R.string.reportAlarmSweeperVehicleAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(149, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceCoverOpened), false));
        alarmItems.add(new ReportFilterSelectionItem(150, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceCoverClosed), false));

        // The sensor ids run 0 to 5. Id 0 carries the location checkbox label and ids 1 to 4 carry
        // sensor labels 1 to 4. The ids are only meaningful within this list: the temperature
        // factory below uses 0 to 3 for sensors 1 to 4.
        ArrayList<ReportFilterSelectionItem> sensorItems = new ArrayList<>();
        sensorItems.add(new ReportFilterSelectionItem(0, ResourceHelper.getContext().getString(R.string.reportFilterLocationChkBox), false));
        sensorItems.add(new ReportFilterSelectionItem(1, ResourceHelper.getContext().getString(R.string.reportFilterSensor1), false));
        sensorItems.add(new ReportFilterSelectionItem(2, ResourceHelper.getContext().getString(R.string.reportFilterSensor2), false));
        sensorItems.add(new ReportFilterSelectionItem(3, ResourceHelper.getContext().getString(R.string.reportFilterSensor3), false));
        sensorItems.add(new ReportFilterSelectionItem(4, ResourceHelper.getContext().getString(R.string.reportFilterSensor4), false));
        // Id 5 takes its label from an alarm string resource, not a reportFilter one, even though
        // it sits in the sensor list.
        sensorItems.add(new ReportFilterSelectionItem(5, ResourceHelper.getContext().getString(R.string.reportAlarmGPSSignalAlarm), false));

        // The result list is filled in a fixed order: device, date, columns, then the optional
        // extras. Code that reads filters by position depends on this order, and every factory
        // here keeps it.
        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        // The second flag is false here and in the speed, alarm, temperature and fuel factories.
        // It is true only in the distance, daily summary and working factories, which are also the
        // only ones that add a DetailReportFilter.
        filters.add(new DateReportFilter(true, false));
        // The four-argument ColumnsReportFilter takes the column list followed by the alarm list
        // and the sensor list. This call is the only one that passes a non-null list in all three
        // places.
        filters.add(new ColumnsReportFilter(true, columnItems, alarmItems, sensorItems));
        // The three flags are all true here. The speed factory passes (true, true, false) and the
        // temperature factory passes (true, false, true), so only the general report sets both the
        // second and third flags.
        filters.add(new SpeedTemperatureReportFilter(true, true, true));
        return filters;
    }

    /**
     * Returns the same four filter types as the general report but with far fewer options: a
     * six-entry column list, no alarm or sensor lists, and the third speed/temperature flag false.
     */
    public static ArrayList<ReportFilterBase> getSpeedReportFilters()
    {
        // This six-entry column list is built identically in the speed, distance and alarm
        // factories. The first five entries match the general list's first five, and the sixth is
        // the address entry.
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnShowingAddressWithColumns", ResourceHelper.getContext().getString(R.string.reportColumnShowingAddressWithColumns), false));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        filters.add(new DateReportFilter(true, false));
        // Null, not an empty list, is passed for the alarm and sensor positions.
        // ColumnsReportFilter must therefore keep accepting null there, since several factories
        // depend on it.
        filters.add(new ColumnsReportFilter(true, columnItems, null, null));
        // Differs from the general report only in the third flag, which is false here against true
        // there.
        filters.add(new SpeedTemperatureReportFilter(true, true, false));
        return filters;
    }

    /**
     * Returns device, date, columns and detail filters. It shares its column list with the speed
     * report, but it passes true as the date filter's second flag and replaces the
     * speed/temperature filter with a DetailReportFilter.
     */
    public static ArrayList<ReportFilterBase> getDistanceReportFilters()
    {
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnShowingAddressWithColumns", ResourceHelper.getContext().getString(R.string.reportColumnShowingAddressWithColumns), false));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        // The second flag is true, as in the daily summary and working factories, which also end
        // with a DetailReportFilter.
        filters.add(new DateReportFilter(true, true));
        filters.add(new ColumnsReportFilter(true, columnItems, null, null));
        // The flags are (true, true, false). The daily summary and working factories pass (true,
        // false, true) instead, so this is the only DetailReportFilter with its second flag set.
        filters.add(new DetailReportFilter(true, true, false));
        return filters;
    }

    /**
     * Returns only three filters: device, date and columns. Alarm selection comes through the
     * ColumnsReportFilter's alarm list, and no speed/temperature or detail filter is added.
     */
    public static ArrayList<ReportFilterBase> getAlarmReportFilters()
    {
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnShowingAddressWithColumns", ResourceHelper.getContext().getString(R.string.reportColumnShowingAddressWithColumns), false));

        // The 44 entries match the general report's alarm list in id, label, order and the false
        // third argument. Keep the two lists in step when editing either one.
        ArrayList<ReportFilterSelectionItem> alarmItems = new ArrayList<>();
        alarmItems.add(new ReportFilterSelectionItem(116, ResourceHelper.getContext().getString(R.string.reportAlarmEmergency), false));
        alarmItems.add(new ReportFilterSelectionItem(115, ResourceHelper.getContext().getString(R.string.reportAlarmAccelerationDecelerationAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(140, ResourceHelper.getContext().getString(R.string.reportAlarmRelativeHumidityAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(122, ResourceHelper.getContext().getString(R.string.reportAlarmDevicePowerSwitchedToAccumulator), false));
        alarmItems.add(new ReportFilterSelectionItem(121, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceElectricAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(123, ResourceHelper.getContext().getString(R.string.reportAlarmDevicePowerSwitchedToBattery), false));
        alarmItems.add(new ReportFilterSelectionItem(132, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceSleepModeAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(131, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceRemovedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(114, ResourceHelper.getContext().getString(R.string.reportAlarmRegionEntryAndExitAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(128, ResourceHelper.getContext().getString(R.string.reportAlarmHijack), false));
        alarmItems.add(new ReportFilterSelectionItem(141, ResourceHelper.getContext().getString(R.string.reportAlarmDewAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(135, ResourceHelper.getContext().getString(R.string.reportAlarmDumpBedIsUpAndDownAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(133, ResourceHelper.getContext().getString(R.string.reportAlarmFuelLidCoverOpenedAndClosedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(134, ResourceHelper.getContext().getString(R.string.reportAlarmTrailerConnectedAndDisconnectedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(111, ResourceHelper.getContext().getString(R.string.reportAlarmStandStillAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(119, ResourceHelper.getContext().getString(R.string.reportAlarmConnectedtoGPRS), false));
        alarmItems.add(new ReportFilterSelectionItem(112, ResourceHelper.getContext().getString(R.string.reportAlarmMotionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(101, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(106, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(107, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmIntercity), false));
        alarmItems.add(new ReportFilterSelectionItem(108, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmCity), false));
        alarmItems.add(new ReportFilterSelectionItem(109, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmHighway), false));
        alarmItems.add(new ReportFilterSelectionItem(110, ResourceHelper.getContext().getString(R.string.reportAlarmSecondSpeedAlarmRoute), false));
        alarmItems.add(new ReportFilterSelectionItem(117, ResourceHelper.getContext().getString(R.string.reportAlarmDoorAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(118, ResourceHelper.getContext().getString(R.string.reportAlarmContactAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(138, ResourceHelper.getContext().getString(R.string.reportAlarmMixerTurningDirectionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(129, ResourceHelper.getContext().getString(R.string.reportAlarmPossibleAccident), false));
        alarmItems.add(new ReportFilterSelectionItem(104, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmHighway), false));
        alarmItems.add(new ReportFilterSelectionItem(124, ResourceHelper.getContext().getString(R.string.reportAlarmRouteAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(113, ResourceHelper.getContext().getString(R.string.reportAlarmIdlingAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(105, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmRoute), false));
        alarmItems.add(new ReportFilterSelectionItem(145, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm1), false));
        alarmItems.add(new ReportFilterSelectionItem(146, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm2), false));
        alarmItems.add(new ReportFilterSelectionItem(147, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm3), false));
        alarmItems.add(new ReportFilterSelectionItem(148, ResourceHelper.getContext().getString(R.string.reportAlarmTempSensorAlarm4), false));
        alarmItems.add(new ReportFilterSelectionItem(130, ResourceHelper.getContext().getString(R.string.reportAlarmDriverCardAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(125, ResourceHelper.getContext().getString(R.string.reportAlarmDriverRecognitionAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(102, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmIntercity), false));
        alarmItems.add(new ReportFilterSelectionItem(103, ResourceHelper.getContext().getString(R.string.reportAlarmSpeedAlarmCity), false));
        alarmItems.add(new ReportFilterSelectionItem(136, ResourceHelper.getContext().getString(R.string.reportAlarmTaximeterTurnedOnAndOffAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(126, ResourceHelper.getContext().getString(R.string.reportAlarmTechnicalAssistance), false));
        alarmItems.add(new ReportFilterSelectionItem(137, ResourceHelper.getContext().getString(R.string.reportAlarmSweeperVehicleAlarm), false));
        alarmItems.add(new ReportFilterSelectionItem(149, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceCoverOpened), false));
        alarmItems.add(new ReportFilterSelectionItem(150, ResourceHelper.getContext().getString(R.string.reportAlarmDeviceCoverClosed), false));


        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        filters.add(new DateReportFilter(true, false));
        // Passes the alarm list but null for sensors. The general report is the only other caller
        // that passes a non-null alarm list.
        filters.add(new ColumnsReportFilter(true, columnItems, alarmItems, null));
        return filters;
    }

    /**
     * Returns five filters. It is laid out like getWorkingReportFilters but offers a six-entry
     * summary list and passes false as the WorkingReportFilter's first argument, where the working
     * report passes true.
     */
    public static ArrayList<ReportFilterBase> getDailySummaryReportFilters()
    {
        // Five column entries: the shared six-entry list without the address entry. The working
        // factory uses the same five.
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));


        // Ids 11 to 16, all with true as the third argument. These are the same ids, labels and
        // flags as the first six entries of the working report's list, so the daily summary offers
        // a subset of the working columns.
        ArrayList<ReportFilterSelectionItem> summaryItems = new ArrayList<>();
        summaryItems.add(new ReportFilterSelectionItem(11, ResourceHelper.getContext().getString(R.string.columnOdoDelta), true));
        summaryItems.add(new ReportFilterSelectionItem(12, ResourceHelper.getContext().getString(R.string.columnStandStillDelta), true));
        summaryItems.add(new ReportFilterSelectionItem(13, ResourceHelper.getContext().getString(R.string.columnIdlingDelta), true));
        summaryItems.add(new ReportFilterSelectionItem(14, ResourceHelper.getContext().getString(R.string.columnMotionDelta), true));
        summaryItems.add(new ReportFilterSelectionItem(15, ResourceHelper.getContext().getString(R.string.columnIgnitionDelta), true));
        summaryItems.add(new ReportFilterSelectionItem(16, ResourceHelper.getContext().getString(R.string.columnMaxSpeed), true));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        // The second flag is true, matching the distance and working factories.
        filters.add(new DateReportFilter(true, true));
        filters.add(new ColumnsReportFilter(true, columnItems, null, null));
        // The flags (true, false, true) match the working report and differ from the distance
        // report's (true, true, false).
        filters.add(new DetailReportFilter(true, false, true));
        // The first argument is false here and true in the working report, even though both
        // factories put the same four filters before this one.
        filters.add(new WorkingReportFilter(false, summaryItems));
        return filters;
    }

    /**
     * Returns the same five filter types as the daily summary. The only differences are the longer
     * working item list and true as the WorkingReportFilter's first argument.
     */
    public static ArrayList<ReportFilterBase> getWorkingReportFilters()
    {
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriverRecognitionUnit", ResourceHelper.getContext().getString(R.string.reportColumnDriverRecognitionUnit), false));

        // Holds 29 entries with ids 11 to 31 and then 33 to 40. The ids are unique and, unlike the
        // alarm list, appear in ascending order.
        ArrayList<ReportFilterSelectionItem> workingItems = new ArrayList<>();
        // Only ids 11 to 16 pass true as the third argument, the same six that make up the whole
        // daily summary list. Every id from 17 onward passes false.
        workingItems.add(new ReportFilterSelectionItem(11, ResourceHelper.getContext().getString(R.string.columnOdoDelta), true));
        workingItems.add(new ReportFilterSelectionItem(12, ResourceHelper.getContext().getString(R.string.columnStandStillDelta), true));
        workingItems.add(new ReportFilterSelectionItem(13, ResourceHelper.getContext().getString(R.string.columnIdlingDelta), true));
        workingItems.add(new ReportFilterSelectionItem(14, ResourceHelper.getContext().getString(R.string.columnMotionDelta), true));
        workingItems.add(new ReportFilterSelectionItem(15, ResourceHelper.getContext().getString(R.string.columnIgnitionDelta), true));
        workingItems.add(new ReportFilterSelectionItem(16, ResourceHelper.getContext().getString(R.string.columnMaxSpeed), true));
        workingItems.add(new ReportFilterSelectionItem(17, ResourceHelper.getContext().getString(R.string.columnInnerCitySpdAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(18, ResourceHelper.getContext().getString(R.string.columnInterCitySpdAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(19, ResourceHelper.getContext().getString(R.string.columnHighWaySpdAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(20, ResourceHelper.getContext().getString(R.string.columnIdlingAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(21, ResourceHelper.getContext().getString(R.string.columnEngineOnAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(22, ResourceHelper.getContext().getString(R.string.columnEngineOffAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(23, ResourceHelper.getContext().getString(R.string.columnMotionAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(24, ResourceHelper.getContext().getString(R.string.columnSpeedLimitAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(25, ResourceHelper.getContext().getString(R.string.columnPauseAlarmCount), false));
        // Ids 26 to 31 take the first and last region-entry, region-exit and ignition labels. They
        // pair up as 26 with 29, 27 with 30 and 28 with 31.
        workingItems.add(new ReportFilterSelectionItem(26, ResourceHelper.getContext().getString(R.string.columnFirstEnterRegionDT), false));
        workingItems.add(new ReportFilterSelectionItem(27, ResourceHelper.getContext().getString(R.string.columnFirstExitRegionDT), false));
        workingItems.add(new ReportFilterSelectionItem(28, ResourceHelper.getContext().getString(R.string.columnFirstIgnitionDT), false));
        workingItems.add(new ReportFilterSelectionItem(29, ResourceHelper.getContext().getString(R.string.columnLastEnterRegionDT), false));
        workingItems.add(new ReportFilterSelectionItem(30, ResourceHelper.getContext().getString(R.string.columnLastExitRegionDT), false));
        workingItems.add(new ReportFilterSelectionItem(31, ResourceHelper.getContext().getString(R.string.columnLastIgnitionDT), false));
        // After 31 the ids continue at 33. Adding an entry for 32 would slot it between these two
        // lines and keep the list in ascending order.
        workingItems.add(new ReportFilterSelectionItem(33, ResourceHelper.getContext().getString(R.string.columnLastSpeedLimitAlarmDT), false));
        workingItems.add(new ReportFilterSelectionItem(34, ResourceHelper.getContext().getString(R.string.columnLastPauseAlarmDT), false));
        workingItems.add(new ReportFilterSelectionItem(35, ResourceHelper.getContext().getString(R.string.columnSuddenAccelCount), false));
        workingItems.add(new ReportFilterSelectionItem(36, ResourceHelper.getContext().getString(R.string.columnSuddenDeccelCount), false));
        workingItems.add(new ReportFilterSelectionItem(37, ResourceHelper.getContext().getString(R.string.columnRPMAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(38, ResourceHelper.getContext().getString(R.string.columnEnterRegionAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(39, ResourceHelper.getContext().getString(R.string.columnExitRegionAlarmCount), false));
        workingItems.add(new ReportFilterSelectionItem(40, ResourceHelper.getContext().getString(R.string.columnAvgSpeed), false));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        filters.add(new DateReportFilter(true, true));
        filters.add(new ColumnsReportFilter(true, columnItems, null, null));
        filters.add(new DetailReportFilter(true, false, true));
        // The same items flow into the WorkingReportFilter as in the daily summary, plus 23 more.
        // Here the first argument is true.
        filters.add(new WorkingReportFilter(true, workingItems));
        return filters;
    }

    /**
     * Returns five filters: device, date, columns, speed/temperature, and a
     * TemperatureSensorReportFilter that carries its own sensor list. This is the only factory
     * that adds that last filter.
     */
    public static ArrayList<ReportFilterBase> getTemperatureReportFilters()
    {
        // The four-entry column list: plate, driver, team and vehicle group. The fuel factory uses
        // the same four.
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));

        // The sensor list goes into TemperatureSensorReportFilter, not ColumnsReportFilter, which
        // gets null for its sensor slot in this factory.
        ArrayList<ReportFilterSelectionItem> sensorItems = new ArrayList<>();
        // Ids 0 to 3 map to temperature sensor labels 1 to 4, so each id is one less than its
        // sensor number. In the general report's sensor list, id 1 is sensor 1. All four entries
        // here pass true as the third argument, unlike the general list, where every entry passes
        // false.
        sensorItems.add(new ReportFilterSelectionItem(0, ResourceHelper.getContext().getString(R.string.deviceLabelTemperature_Sensor1), true));
        sensorItems.add(new ReportFilterSelectionItem(1, ResourceHelper.getContext().getString(R.string.deviceLabelTemperature_Sensor2), true));
        sensorItems.add(new ReportFilterSelectionItem(2, ResourceHelper.getContext().getString(R.string.deviceLabelTemperature_Sensor3), true));
        sensorItems.add(new ReportFilterSelectionItem(3, ResourceHelper.getContext().getString(R.string.deviceLabelTemperature_Sensor4), true));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        filters.add(new DateReportFilter(true, false));
        filters.add(new ColumnsReportFilter(true, columnItems, null, null));
        // The flags (true, false, true) differ from the speed report's (true, true, false) by
        // swapping the second and third flags.
        filters.add(new SpeedTemperatureReportFilter(true, false, true));
        // Added last, after the speed/temperature filter. It is the only filter in this file that
        // takes a boolean plus a single list.
        filters.add(new TemperatureSensorReportFilter(true, sensorItems));
        return filters;
    }

    /**
     * Returns only three filters, and it is the only factory that uses the seven-argument
     * ColumnsReportFilter constructor.
     */
    public static ArrayList<ReportFilterBase> getFuelReportFilters()
    {
        ArrayList<ReportFilterSelectionItem> columnItems = new ArrayList<>();
        columnItems.add(new ReportFilterSelectionItem("lColumnPlate", ResourceHelper.getContext().getString(R.string.reportColumnPlate), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnDriver", ResourceHelper.getContext().getString(R.string.reportColumnDriver), true));
        columnItems.add(new ReportFilterSelectionItem("lColumnTeam", ResourceHelper.getContext().getString(R.string.reportColumnTeam), false));
        columnItems.add(new ReportFilterSelectionItem("lColumnVehicleGroup", ResourceHelper.getContext().getString(R.string.reportColumnVehicleGroup), false));

        // A single entry with id 151 and true as the third argument. No other list in this file
        // uses id 151.
        ArrayList<ReportFilterSelectionItem> fuelItems = new ArrayList<>();
        fuelItems.add(new ReportFilterSelectionItem(151, ResourceHelper.getContext().getString(R.string.deviceLabelFuelLevelPercentage), true));

        ArrayList<ReportFilterBase> filters = new ArrayList<>();
        filters.add(new DeviceReportFilter(true));
        filters.add(new DateReportFilter(true, false));
        // The seven-argument overload interleaves flags and lists: true, the column list, true,
        // the fuel list, true, null and false. Argument positions differ from the four-argument
        // form used elsewhere, so moving a list between the two forms means re-checking each
        // position.
        filters.add(new ColumnsReportFilter(true, columnItems, true, fuelItems, true, null, false));
        return filters;
    }
}
