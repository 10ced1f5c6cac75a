/*
 * Sends Google Analytics hits through one shared Tracker and provides fixed category and action
 * strings for callers to pass in. The class is a lazily created singleton. Its constructor takes
 * the app tracker from AnalyticsTrackers, so getInstance can only succeed once that tracker can be
 * obtained. Every event overload funnels into the four-argument logEvent, and both logSpeed
 * overloads into the four-argument logSpeed; each builds a hit, assembles a matching text summary
 * and sends the hit. Screen names and the user id are stored on the tracker itself, so they also
 * travel with hits sent later.
 */
package com.velbevex.mobile.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AnalyticsLogger {
    public final static String CATEGORY_MAIN = "Main Screen";
    public final static String CATEGORY_LISTS = "Lists Screen";
    public final static String CATEGORY_GROUPS = "Groups Screen";
    public final static String CATEGORY_PROGRAM_SETTINGS = "Program Settings Screen";
    public final static String CATEGORY_CHANGE_PASSWORD_SETTINGS = "Change Password Screen";
    public final static String CATEGORY_MAP = "Map Screen";
    public final static String CATEGORY_VEHICLE_COMMAND = "Vehicle Command Screen";
    public final static String CATEGORY_VEHICLE_INFO = "Vehicle Info Screen";
    public final static String CATEGORY_SUGGESTIONS = "Suggestions Screen";
    public final static String CATEGORY_REPORTS = "Reports Screen";
    public final static String CATEGORY_ALARM_SETTINGS = "Alarm Settings Screen";
    public final static String CATEGORY_LABEL_SETTINGS = "Label Settings Screen";
    public final static String CATEGORY_HISTORY = "History Screen";
    public final static String CATEGORY_DEFINITIONS_DEVICE_DETAIL = "Definitions Device Detail Screen";
    public final static String CATEGORY_DEFINITIONS_ADD_VEHICLE = "Definitions Add Vehicle Screen";
    public final static String CATEGORY_DEFINITIONS_ADD_DRIVER = "Definitions Add Driver Screen";
    public final static String CATEGORY_DEFINITIONS_DEVICE_LIST = "Definitions Device List Screen";
    public final static String CATEGORY_DEFINITIONS_MATCH_VEHICLE_LIST = "Definitions Match Vehicle Screen";
    public final static String CATEGORY_DEFINITIONS_MATCH_DRIVER_LIST = "Definitions Device List Screen";

    public final static String CATEGORY_PARSE = "Parsing";
    public final static String CATEGORY_REST_CALL = "Rest Call";

    public final static String CATEGORY_All = "All";
    public final static String CATEGORY_OTHER = "Other";

    public final static String ACTION_DEVICE_LIST_ITEM = "Device List Item Clicked";
    public final static String ACTION_VEHICLE_LIST_ITEM_SELECTED = "Vehicle List Item Selected";
    public final static String ACTION_DRIVER_LIST_ITEM_SELECTED = "Driver List Item Selected";
    public final static String ACTION_SAVE_VEHICLE = "Save Vehicle Clicked";
    public final static String ACTION_SAVE_DRIVER = "Save Driver Clicked";
    public final static String ACTION_EDIT_VEHICLE = "Edit Vehicle Clicked";
    public final static String ACTION_EDIT_DRIVER = "Edit Driver Clicked";
    public final static String ACTION_ADD_VEHICLE = "Add Vehicle Clicked";
    public final static String ACTION_ADD_DRIVER = "Add Driver Clicked";
    public final static String ACTION_MATCH_DRIVER = "Match Driver Clicked";
    public final static String ACTION_MATCH_VEHICLE = "Match Vehicle Clicked";

    /**
     * Created on the first getInstance call and never cleared or replaced by the shown code.
     */
    private static AnalyticsLogger instance;
    /**
     * Shared by all methods; values set on it with set or setScreenName stay in place across later
     * hits.
     */
    private Tracker tracker;

    private AnalyticsLogger() {
        tracker = AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Creates the instance on the first call only; every later call returns that same object and
     * tracker.
     */
    public static AnalyticsLogger getInstance() {
        if (instance == null)
            instance = new AnalyticsLogger();

        return instance;
    }

    /**
     * Passes null and -1, which the four-argument overload reads as no label and no value.
     */
    public void logEvent(String category, String action) {
        logEvent(category, action, null, -1);
    }

    public void logEvent(String category, String action, long value) {
        logEvent(category, action, null, value);
    }

    public void logEvent(String category, String action, String label) {
        logEvent(category, action, label, -1);
    }

    /**
     * Sends an exception hit whose fatal flag and description come straight from the arguments.
     */
    public void logException(String exceptionDetails, boolean isFatal) {
        StringBuilder builder = new StringBuilder("\nDescription: " + exceptionDetails);
        HitBuilders.ExceptionBuilder loggerEvent = new HitBuilders.ExceptionBuilder()
                .setFatal(isFatal)
                .setDescription(exceptionDetails);

        log("--Analytics Exception--" + builder.toString() + "\n----------");

        tracker.send(loggerEvent.build());
    }

    public void setUser(String uid) {
        // The user id is set on the tracker rather than on one hit, so it is attached to every hit
        // sent after this call until it is set again.
        tracker.set("&uid", uid);

        StringBuilder builder = new StringBuilder("\nUser name: " + uid);
        log("--Analytics Set User ID--" + builder.toString() + "\n----------");
    }

    /**
     * Category and action are always set on the hit; label and value are optional and are added to
     * both the hit and the summary only when present.
     */
    public void logEvent(String category, String action, String label, long value) {
        StringBuilder builder = new StringBuilder("--Analytics Event--");
        builder.append("\nCategory: " + category);
        builder.append("\nAction: " + action);

        HitBuilders.EventBuilder trackerEvent = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action);

        if (label != null)
        {
            trackerEvent.setLabel(label);
            builder.append("\nLabel: " + label);
        }

        // -1 is the marker for no value, so a real value of -1 can never be sent; any other long,
        // including 0 or other negatives, is sent.
        if (value != -1)
        {
            trackerEvent.setValue(value);
            builder.append("\nValue: " + value);
        }

        log(builder.append("\n----------").toString());

        tracker.send(trackerEvent.build());
    }

    /**
     * The screen name must be set on the tracker before the screen view hit is built, because the
     * hit takes it from the tracker; it also stays set for later hits until clearScreen is called.
     */
    public void logScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        StringBuilder builder = new StringBuilder("\nScreen Name: " + screenName);
        log("--Analytics Screen--" + builder.toString() + "\n----------");

        // Also writes the screen name to the Crashlytics log, so crash reports show which screens
        // were opened before the crash.
        FirebaseCrashlytics.getInstance().log(screenName);
    }

    public void clearScreen() {
        // Clearing the name stops later hits from carrying the last screen that was shown.
        tracker.setScreenName(null);
    }

    /**
     * startTime is a timestamp from System.currentTimeMillis().
     */
    public void logSpeed(String category, String variable, long startTime) {
        logSpeed(category, variable, null, startTime);
    }

    /**
     * The elapsed time is measured in milliseconds from startTime to now; the label is optional
     * and is skipped when null.
     */
    public void logSpeed(String category, String variable, String label, long startTime) {
        StringBuilder builder = new StringBuilder("--Analytics App Speed--");
        builder.append("\nCategory: " + category);
        builder.append("\nName: " + variable);
        // For example, startTime 1,000,000 and a current time of 1,000,250 give 250 ms. The clock is
        // read again for the hit, so the sent value can be slightly larger than the one in the
        // summary.
        builder.append("\nValue: " + (System.currentTimeMillis() - startTime));

        HitBuilders.TimingBuilder trackerBuilder = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setValue(System.currentTimeMillis() - startTime)
                .setVariable(variable);

        if (label != null) {
            trackerBuilder.setLabel(label);
            builder.append("\nLabel: " + label);
        }

        log(builder.append("\n----------").toString());

        tracker.send(trackerBuilder.build());
    }

    /**
     * Maps a count onto fixed inclusive buckets checked in ascending order: 0 gives "0-10", 37
     * gives "21-50", 500 gives "401-500", and 501 or more gives "500+". Callers use the result as
     * a label, so timings are grouped by size rather than by exact count.
     */
    public static String getLabelTextFromCount(int count) {
        String text = "-1";

        if (isBetween(count, 0, 10))
            text = "0-10";
        else if (isBetween(count, 11, 20))
            text = "11-20";
        else if (isBetween(count, 21, 50))
            text = "21-50";
        else if (isBetween(count, 51, 100))
            text = "51-100";
        else if (isBetween(count, 101, 200))
            text = "101-200";
        else if (isBetween(count, 201, 300))
            text = "201-300";
        else if (isBetween(count, 301, 400))
            text = "301-400";
        else if (isBetween(count, 401, 500))
            text = "401-500";
        else
            text = "500+";

        return text;
    }

    /**
     * Both ends are inclusive, so a count of 10 with the range 0 to 10 is inside.
     */
    private static boolean isBetween(int count, int min, int max) {
        if (min <= count && count <= max)
            return true;
        else
            return false;
    }

    private void log(String text) {
    }
}
