/*
 * Tests the Reports menu, using a fresh `Backend` and a `Device` logged in as the demo user. Setup
 * waits for the main screen and the world's devices, then opens Reports. Each test chooses a
 * report type and steps with `next()` through vehicle, date, column and filter steps. It then
 * reads the result grid by walking its view tree into "|"-joined lines, or checks the toast a
 * refused step shows. `select`, `scrollTo` and the date and time pickers each call `settle` so the
 * screen has reacted before the next step.
 */
package com.velbevex.mobile.activities.frontfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Menu → Reports from the start, against the backend stand-in: each report family stepped through
 * its filters to the result grid the stand-in computes from its history, and the refused steps.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void openReports() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
        mDevice = new Device();
        mDevice.start();
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
        mDevice.type("txtUsername", "demo");
        mDevice.type("txtPassword", "demo123");
        mDevice.click("btnLogin");
        // Waits up to 15 s for `MainActivity`, then up to 10 s for devices, because the report's
        // vehicle choices come from them.
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        for (int i = 0; i < 100 && VelbevexWorld.getInstance().getDevices().isEmpty(); i++) mDevice.waitFor(0.1);
        mDevice.choose(text(R.string.menuBarReports));
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    private String text(int id) {
        return mDevice.top().getString(id);
    }

    private void next() {
        mDevice.click("reports_next_done_button");
    }

    private void select(String spinnerId, int position) {
        ((Spinner) mDevice.view(spinnerId)).setSelection(position);
        // Settles so the spinner's selection listener has run before the next step.
        mDevice.settle();
    }

    /**
     * The grid's header and rows, cells joined by "|", once the answers are in.
     */
    private List<String> grid(int rows) {
        ViewGroup grid = (ViewGroup) mDevice.view("report_result_gridview");
        List<String> lines = new ArrayList<>();
        // Polls up to 10 s for the header plus the requested number of rows. It returns whatever
        // was collected, so a short grid fails at the caller's asserts.
        for (int i = 0; i < 100 && lines.size() < rows + 1; i++) {
            mDevice.waitFor(0.1);
            // Cleared on each round so that rows from an earlier poll are not counted twice.
            lines.clear();
            collectRows(grid, lines);
        }
        return lines;
    }

    private static void collectRows(View v, List<String> lines) {
        if (!(v instanceof ViewGroup)) return;
        ViewGroup g = (ViewGroup) v;
        // A group whose first child is a `TextView` is taken as one row, and all its children are
        // cast to `TextView`. The walk does not go below such a group.
        if (g.getChildCount() > 0 && g.getChildAt(0) instanceof TextView) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < g.getChildCount(); i++)
                row.append(i == 0 ? "" : "|").append(((TextView) g.getChildAt(i)).getText());
            lines.add(row.toString());
            return;
        }
        // Otherwise it recurses depth-first, so rows come out in view-tree order, header first.
        for (int i = 0; i < g.getChildCount(); i++) collectRows(g.getChildAt(i), lines);
    }

    private static void editTexts(View v, List<EditText> into) {
        if (v instanceof EditText) into.add((EditText) v);
        // Collects `EditText`s in view-tree order; the general report uses the first as the lower
        // speed bound and the second as the upper.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) editTexts(((ViewGroup) v).getChildAt(i), into);
    }

    private void scrollTo(String recyclerId, int position) {
        ((RecyclerView) mDevice.view(recyclerId)).scrollToPosition(position);
        mDevice.settle();
    }

    /**
     * Picks a date in the picker a date button opens.
     */
    private void pickDate(String buttonId, Calendar date) {
        mDevice.click(buttonId);
        // Relies on the click having opened a `DatePickerDialog` as the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `Calendar.MONTH` is zero-based, like `updateDate`'s month, so it is passed on unchanged.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mDevice.settle();
    }

    private void pickTime(String buttonId, int hour, int minute) {
        mDevice.click(buttonId);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mDevice.settle();
    }

    private static Calendar daysAgo(int days) {
        Calendar date = Calendar.getInstance();
        // Goes back whole days from now, keeping the current time of day.
        date.add(Calendar.DAY_OF_MONTH, -days);
        return date;
    }

    private String toast() {
        // `String.valueOf` turns a missing toast into "null", so the assertion fails with a
        // message instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void generalReportListsTheVehiclesPointsInTheSpeedRange() {
        mDevice.choose(text(R.string.reportGeneral));
        mDevice.choose("34 HL 101");
        next();
        select("report_view_date_filter_time_interval_spinner", 2);
        next();
        mDevice.click("columns_report_filter_packets_btn");
        mDevice.choose(text(R.string.reportFilterLocationChkBox));
        next();
        mDevice.choose(text(R.string.reportsSpeedInterval));
        List<EditText> bounds = new ArrayList<>();
        editTexts(mDevice.view("report_view_speed_temperature"), bounds);
        // Sets the speed range from 40 to 60. The expected speeds below include 40.0, so the lower
        // bound counts as inside the range.
        bounds.get(0).setText("40");
        bounds.get(1).setText("60");
        next();
        List<String> grid = grid(4);
        assertEquals("Plate|Driver|Node|Date|Speed|Package|Address", grid.get(0));
        List<String> speeds = new ArrayList<>();
        for (String row : grid.subList(1, grid.size())) {
            assertTrue(row, row.startsWith("34 HL 101|Ada Kaya|N1001|"));
            speeds.add(row.split("\\|")[4]);
        }
        // The speeds appear in row order, each within 40–60.
        assertEquals(List.of("58.0", "40.0", "42.0", "42.0"), speeds);
    }

    @Test
    public void speedReportListsTheSpeedingOfTheChosenNodesOnce() {
        mDevice.choose(text(R.string.reportSpeed));
        // Position 1 lists vehicles by node, so nodes N1001 and N1003 are chosen directly.
        select("vehicle_selection_type_spinner", 1);
        mDevice.choose("N1001");
        mDevice.choose("N1003");
        next();
        select("report_view_date_filter_time_interval_spinner", 2);
        next();
        next();
        next();
        // `grid(1)` stops at the first row, so this 1 s wait lets the full result arrive. The size
        // of 2 then shows only one speeding row is listed.
        mDevice.waitFor(1);
        List<String> grid = grid(1);
        assertEquals(2, grid.size());
        // The date cell is 14 digits, the speed is 96.0 and the package is "SPD+".
        assertTrue(grid.get(1), grid.get(1).matches("34 HL 101\\|Ada Kaya\\|N1001\\|\\d{14}\\|96.0\\|SPD\\+\\|.+"));
    }

    @Test
    public void workingReportAsksOnceForEachVehicleOfTheChosenGroups() {
        mDevice.choose(text(R.string.reportWorking));
        // Position 3 lists "group - plate" pairs. 34 HL 102 is chosen through a pair naming two
        // groups, yet each row must still appear only once.
        select("vehicle_selection_type_spinner", 3);
        mDevice.choose("City Centre - 34 HL 101");
        mDevice.choose("City Centre, Night Shift - 34 HL 102");
        next();
        select("report_view_date_filter_time_interval_spinner", 2);
        next();
        next();
        mDevice.choose(text(R.string.reportFilterDetailStb));
        next();
        mDevice.choose(text(R.string.columnOdoDelta));
        next();
        mDevice.waitFor(1);
        List<String> grid = grid(2);
        assertEquals("Plate|Driver|Node|Day|Distance|Max Speed|Ignition Minutes", grid.get(0));
        Map<String, Double> maxSpeed = new TreeMap<>();
        for (String row : grid.subList(1, grid.size())) {
            String[] cells = row.split("\\|");
            assertEquals(row, 1, Collections.frequency(grid, row));
            // The merge keeps the highest speed seen per node across the day rows, for example
            // 96.0 for N1001.
            maxSpeed.merge(cells[2], Double.parseDouble(cells[5]), Math::max);
        }
        assertEquals(Map.of("N1001", 96.0, "N1002", 45.0), maxSpeed);
    }

    @Test
    public void alarmReportListsTheChosenAlarmsOfTheCardsVehicles() {
        mDevice.choose(text(R.string.reportAlarm));
        // Position 4 lists cards; C-1001 and C-1003 are chosen.
        select("vehicle_selection_type_spinner", 4);
        mDevice.choose("C-1001");
        mDevice.choose("C-1003");
        next();
        select("report_view_date_filter_time_interval_spinner", 2);
        next();
        mDevice.click("columns_report_filter_alarms_btn");
        // Scrolls the alarm list so each checkbox row is bound before it is chosen by its text.
        scrollTo("columns_report_filter_recycler", 17);
        mDevice.choose(text(R.string.reportAlarmSpeedAlarm));
        scrollTo("columns_report_filter_recycler", 8);
        mDevice.choose(text(R.string.reportAlarmRegionEntryAndExitAlarm));
        next();
        List<String> grid = grid(2);
        // Exactly two alarms are expected: a speed alarm for N1001 and a region alarm for N1003.
        assertEquals(3, grid.size());
        assertTrue(grid.get(1), grid.get(1).matches("34 HL 101\\|Ada Kaya\\|N1001\\|\\d{14}\\|96.0\\|SPD\\+\\|.+"));
        assertTrue(grid.get(2), grid.get(2).matches("34 HL 103\\|Cem Yildiz\\|N1003\\|\\d{14}\\|64.0\\|REG\\+\\|.+"));
    }

    @Test
    public void stepsWithNothingChosenOrAWrongRangeAreRefused() {
        mDevice.choose(text(R.string.reportGeneral));
        next();
        assertEquals(text(R.string.pleaseSelectDevice), toast());
        mDevice.choose("34 HL 101");
        next();
        // With this interval position, the step shows start and end date and time buttons.
        select("report_view_date_filter_time_interval_spinner", 9);
        pickTime("report_view_date_filter_starttime_btn", 0, 1);
        // On the same date, a start of 00:01 and an end of 00:00 put the end before the start,
        // which is refused.
        pickTime("report_view_date_filter_endtime_btn", 0, 0);
        next();
        assertEquals(text(R.string.startDateMustBeEarlierThanEndDate), toast());
        // Moving the end date two days back still leaves it before the start, so the step is
        // refused again.
        pickDate("report_view_date_filter_enddate_btn", daysAgo(2));
        next();
        assertEquals(text(R.string.startDateMustBeEarlierThanEndDate), toast());
        // Start 40 days ago and end 1 day ago span 39 days, which triggers the 30-day warning.
        pickDate("report_view_date_filter_startdate_btn", daysAgo(40));
        pickDate("report_view_date_filter_enddate_btn", daysAgo(1));
        next();
        assertEquals(text(R.string.reportFilter30DayWarning), toast());
        // A range from 3 days ago to 1 day ago passes. The filter step is then refused with
        // nothing chosen, and stays open with its alarms button shown.
        pickDate("report_view_date_filter_startdate_btn", daysAgo(3));
        next();
        next();
        assertEquals(text(R.string.pleaseSelectAlarmOrPackage), toast());
        assertTrue(mDevice.view("columns_report_filter_alarms_btn").isShown());
    }
}
