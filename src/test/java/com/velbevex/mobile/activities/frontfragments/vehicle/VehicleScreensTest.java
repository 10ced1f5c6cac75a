/*
 * Logs in against a fresh Backend whose tick setting depends on the test's name, and pins the
 * default time zone so that the phone reads midday. Before each test, it waits for the world to
 * hold devices. Tests reach a vehicle either through select, which centres the map and taps the
 * icon's screen point, or through the list and menus. From there they drive the info, history,
 * alarms, commands, DVR and load screens. Results are read from views, toasts, the map's drawn
 * objects, intents sent outside the app and the world's device records.
 */
package com.velbevex.mobile.activities.frontfragments.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.Polyline;
import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The vehicle screens from the app's start against the backend stand-in: a vehicle picked by its
 * plate in the map search, then its info, history, alarms, commands, DVR and load screens.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest {
    private Backend mBackend;
    private Device mDevice;
    /**
     * TestName gives setUp the running method's name, which chooses the backend tick.
     */
    @Rule
    public TestName mName = new TestName();

    @Before
    public void logIn() throws Exception {
        // The alarms test has the tracks played fast, so that alarms arrive while it looks.
        System.setProperty("backend.tick", mName.getMethodName().startsWith("vehicleAlarms") ? "300" : "5000");
        // The history holds the last five hours and the screens ask for today: the phone's clock
        // reads midday, whenever the test runs.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(String.format("GMT%+d",
                12 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour())));
        // The zone set above is GMT plus (12 − the UTC hour). At 09:00 UTC it is GMT+3 and at
        // 20:00 UTC it is GMT-8, and both give a local 12:00. Both the zone and the tick are set
        // before the Backend is created here.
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
        // Login is given up to 15 s, then asserted with the screen's texts as the failure message.
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.texts(), mDevice.top() instanceof MainActivity);
        // The world can still be empty when MainActivity appears, so devices are awaited for up to
        // 10 s before the map is used.
        for (int i = 0; i < 100 && VelbevexWorld.getInstance().getDevices().isEmpty(); i++) mDevice.waitFor(0.1);
        mDevice.awaitLoaded();
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    /** Centres the map on the vehicle and taps its icon, which opens its info window. */
    private void select(String node) {
        ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode(node);
        VelbevexMap map = Repository.instance().getMainMap();
        // Centring first puts the vehicle inside the map view, so the screen point computed next
        // lies on it.
        map.setMapCenter(new ArvLocation(device.getLatitude(), device.getLongitude()), 17, false);
        mDevice.waitFor(0.5);
        Point at = map.getPointForLocation(new ArvLocation(device.getLatitude(), device.getLongitude()));
        // The MapView is found by a walk over the decor view's tree.
        View mapView = find(mDevice.top().getWindow().getDecorView(), MapView.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap; settle lets the info window
        // open before the selection is checked.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
        mDevice.settle();
        assertEquals(node, map.getSelectedMapObject().getId());
    }

    /**
     * Depth-first search that returns the first view, the root included, that is an instance of
     * type, or null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(String id) {
        return ((TextView) mDevice.view(id)).getText().toString();
    }

    @Test
    public void vehicleInfoShowsLiveFiguresCallsFetchesAndNavigates() {
        select("N1001");
        mDevice.click("infowindow_btn_info_relative");
        assertTrue(mDevice.texts(), mDevice.waitForText("Ada Kaya-34 HL 101", 5));
        assertTrue(mDevice.waitForText("96 km/h", 5));
        ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode("N1001");
        // The device's current speed is formatted with ##.#, so 96.0 shows as 96 and 95.46 as
        // 95.5.
        String speed = String.format("%s km/h", new java.text.DecimalFormat("##.#").format(device.speed));
        assertTrue(mDevice.texts(), mDevice.waitForText(speed, 1));

        mDevice.click("callDriverImageView");
        // The call button must send a tel: intent with the driver's number; last reads the newest
        // intent sent outside the app.
        assertEquals("tel:+90 555 020 01", last().getData().toString());

        // The old Date reference is kept so the loop can see it replaced, compared by identity,
        // once the requested location arrives; the wait is up to 5 s.
        java.util.Date before = device.date;
        mDevice.click("fetchCurrentLocationImageButton");
        assertEquals(mDevice.top().getString(R.string.currentLocationRequested), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 50 && device.date == before; i++) mDevice.waitFor(0.1);
        assertTrue(device.date != before);

        mDevice.click("gotoDeviceLocationImageButton");
        // The directions intent's destination must begin with the vehicle's latitude.
        assertTrue(last().getData().toString().startsWith("http://maps.google.com/maps?daddr=41.0"));

        // A vehicle that reports ignition shows its share of the hours chosen.
        mDevice.back();
        select("N1003");
        mDevice.click("infowindow_btn_info_relative");
        assertTrue(mDevice.texts(), mDevice.waitForText("Cem Yildiz-34 HL 103", 5));
        mDevice.waitFor(1);
        // Only the leading number of each text, split at the first space, is compared between the
        // default hours and the sixth entry.
        String oneHour = text("todayIgnitionTextView");
        ((Spinner) mDevice.view("hoursSpinner")).setSelection(5);
        mDevice.waitFor(1);
        assertTrue(text("todayIgnitionTextView"), Double.parseDouble(text("todayIgnitionTextView").split(" ")[0])
                < Double.parseDouble(oneHour.split(" ")[0]));
    }

    @Test
    public void infoFromTheVehicleListIsThatRowsVehicleWithItsOwnFirstIgnition() {
        String firstIgnition = mDevice.top().getString(R.string.columnFirstIgnitionDT);
        infoFromTheList("103");
        assertTrue(mDevice.texts(), mDevice.waitForText("Cem Yildiz-34 HL 103", 5));
        boolean shown = false;
        // The first-ignition row may lie beyond the bound rows, so up to eight scans through the
        // list look for it.
        for (int i = 0; i < 8 && !shown; i++) shown = infoRowShows(firstIgnition);
        assertTrue(shown);
        // Two backs leave the info screen and then the list.
        mDevice.back();
        mDevice.back();

        // With another vehicle picked on the map, a vehicle with no ignition today and no stop.
        select("N1001");
        infoFromTheList("105");
        // Opening info from a list row moves the map's selection to that row's vehicle, even
        // though N1001 was selected before.
        assertEquals("N1005", Repository.instance().getMainMap().getSelectedMapObject().getId());
        assertTrue(mDevice.texts(), mDevice.waitForText("34 HL 105", 5));
        assertTrue(!infoRowShows(firstIgnition));
        mDevice.choose(mDevice.top().getString(R.string.vehicleMenuBarVehicleCommands));
        // For this vehicle, the stop switch on the commands screen must be disabled.
        assertTrue(!mDevice.view("vehicle_commands_stop_vehicle_switch").isEnabled());
    }

    /** Whether a row of the vehicle info list shows this text, scrolled through. */
    private boolean infoRowShows(String text) {
        RecyclerView list = (RecyclerView) mDevice.view("vehicleInfoRecyclerView");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position in turn and settling binds that row, so a text below the
            // shown rows can be found.
            list.scrollToPosition(i);
            mDevice.settle();
            if (mDevice.findByText(text) != null) return true;
        }
        return false;
    }

    /**
     * Opens the list, filters it by the typed text, waits 0.8 s for the filter to apply, then taps
     * the shown row's info button.
     */
    private void infoFromTheList(String search) {
        mDevice.choose(mDevice.top().getString(R.string.menuBarList));
        mDevice.type("editTextSearch", search);
        mDevice.waitFor(0.8);
        mDevice.click("swipe_layout_info_relative");
    }

    @Test
    public void historyLoadsPlaysFiltersShowsTheGridAndSavesARoute() {
        mDevice.choose(mDevice.top().getString(R.string.menuBarVehicleHistory));
        mDevice.choose("34 HL 101");
        ((Spinner) mDevice.view("selected_vehicle_history_time_interval_spinner")).setSelection(4); // today
        mDevice.choose("Done");
        // Waiting for the 1km text ensures the history has loaded before the map is inspected.
        assertTrue(mDevice.waitForText("1km", 5));
        // A one-element array receives the map from getMapAsync's callback, which settle gives
        // time to run before objects are counted.
        HuaweiMap[] map = new HuaweiMap[1];
        ((MapView) find(mDevice.view("historyMap"), MapView.class)).getMapAsync(m -> map[0] = m);
        mDevice.settle();
        // The whole track is drawn as one polyline.
        assertEquals(1, count(map[0], Polyline.class));
        int markers = count(map[0], Marker.class); // start and finish flags, the car and its box

        ((SeekBar) mDevice.view("selected_vehicle_history_seekbar")).setProgress(900); // steps of 0.11 s
        // Play, then pause: the date text must be set while playing, stay the same for 0.3 s once
        // paused, and change again after resuming.
        mDevice.click("selected_vehicle_history_play_pause_btn");
        mDevice.waitFor(0.2);
        assertTrue(!text("selected_vehicle_history_player_info_date_text").isEmpty());
        mDevice.click("selected_vehicle_history_play_pause_btn");
        mDevice.waitFor(0.2);
        String shown = text("selected_vehicle_history_player_info_date_text");
        mDevice.waitFor(0.3);
        assertEquals(shown, text("selected_vehicle_history_player_info_date_text"));
        mDevice.click("selected_vehicle_history_play_pause_btn");
        mDevice.waitFor(0.3);
        assertTrue(!shown.equals(text("selected_vehicle_history_player_info_date_text")));
        // Stop hides the player info panel, and playing again shows it.
        mDevice.click("selected_vehicle_history_stop_btn");
        assertTrue(!mDevice.view("selected_vehicle_history_player_info_relative").isShown());
        mDevice.click("selected_vehicle_history_play_pause_btn");
        mDevice.waitFor(0.3);
        assertTrue(mDevice.texts(), mDevice.view("selected_vehicle_history_player_info_relative").isShown());
        mDevice.click("selected_vehicle_history_stop_btn");

        // Toggling the moving and stopped entries must remove the polyline and leave more markers
        // than the base count taken earlier.
        mDevice.click("selected_vehicle_history_filter_btn");
        mDevice.choose(mDevice.top().getString(R.string.vehicleHistoryMoving));
        mDevice.choose(mDevice.top().getString(R.string.vehicleHistoryStopped));
        mDevice.click("filter_done_button");
        assertEquals(0, count(map[0], Polyline.class));
        int stops = count(map[0], Marker.class);
        assertTrue(stops > markers);
        mDevice.click("selected_vehicle_history_filter_btn");
        // A second filter pass toggles the idling entry and stopped again, which must leave fewer
        // markers than the first pass.
        mDevice.choose("Idling (1)");
        mDevice.choose(mDevice.top().getString(R.string.vehicleHistoryStopped));
        mDevice.click("filter_done_button");
        assertTrue(count(map[0], Marker.class) < stops);

        // The grid must list a stop's address within a second.
        mDevice.click("selected_vehicle_history_grid_button");
        assertTrue(mDevice.waitForText("Depot Way, Old Port", 1));
        mDevice.back();

        // The route is saved under a typed name, and the success toast is checked after one
        // second.
        mDevice.click("selected_vehicle_history_save_button");
        mDevice.type("selected_vehicle_history_routename_edittext", "Morning run");
        mDevice.click("selected_vehicle_history_save_btn");
        mDevice.waitFor(1);
        assertEquals(mDevice.top().getString(R.string.routeSaveSucceeded), ShadowToast.getTextOfLatestToast());

        // A detailed interval whose end lies before its start finds nothing, also while playing.
        ((SeekBar) mDevice.view("selected_vehicle_history_seekbar")).setProgress(500); // steps of 0.51 s
        mDevice.click("selected_vehicle_history_play_pause_btn");
        mDevice.waitFor(0.6);
        mDevice.click("selected_vehicle_history_time_interval_btn");
        ((Spinner) mDevice.view("selected_vehicle_history_time_interval_spinner")).setSelection(11);
        // With the detailed interval picked, the end date is set to yesterday in the latest date
        // dialog, which puts the end before today's start.
        mDevice.click("selected_vehicle_history_enddate_btn");
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(yesterday.get(java.util.Calendar.YEAR),
                yesterday.get(java.util.Calendar.MONTH), yesterday.get(java.util.Calendar.DAY_OF_MONTH));
        mDevice.choose("OK");
        mDevice.choose("Done");
        mDevice.waitFor(1);
        assertEquals(mDevice.top().getString(R.string.vehicleHistoryNoDataFound), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vehicleAlarmsListTheSelectedVehiclesAlarmsNewestFirstLive() {
        select("N1001");
        mDevice.click("infowindow_btn_info_relative");
        mDevice.choose(mDevice.top().getString(R.string.menuBarAlarms));
        RecyclerView list = (RecyclerView) mDevice.view("vehicle_alarms_recycler");
        // Waits up to 3 s for at least two alarms, then up to 5 s for one more to arrive at the
        // 300 ms tick set in setUp.
        for (int i = 0; i < 30 && list.getAdapter().getItemCount() < 2; i++) mDevice.waitFor(0.1);
        int atStart = list.getAdapter().getItemCount();
        assertTrue(atStart >= 2);
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() == atStart; i++) mDevice.waitFor(0.1);
        assertTrue(list.getAdapter().getItemCount() > atStart);
        // The short wait lets the list lay out the new row before its first two children are read.
        mDevice.waitFor(0.1);
        String newest = ((TextView) list.getChildAt(0).findViewById(R.id.alarm_list_swipe_layout_date_text)).getText().toString();
        String next = ((TextView) list.getChildAt(1).findViewById(R.id.alarm_list_swipe_layout_date_text)).getText().toString();
        // Dates are compared as strings; newest first means the top row's text does not sort below
        // the second row's.
        assertTrue(newest + " / " + next, newest.compareTo(next) >= 0);
    }

    @Test
    public void commandsListenBlockValetAndParkReachTheBackend() {
        select("N1001");
        mDevice.click("infowindow_btn_info_relative");
        mDevice.choose(mDevice.top().getString(R.string.vehicleMenuBarVehicleCommands));
        // Each command is checked by the toast that its request produces.
        mDevice.type("vehicle_commands_listen_device_edittext", "+90 555 030 03");
        mDevice.click("vehicle_commands_listen_device_button");
        assertToast(R.string.vehicleCommandListenToDeviceRequested);

        // The stop switch is touched rather than clicked, and turning it on needs a yes in a
        // dialog; turning it off needs no confirmation.
        touch(mDevice.view("vehicle_commands_stop_vehicle_switch"));
        mDevice.choose(mDevice.top().getString(android.R.string.yes));
        assertToast(R.string.vehicleCommandStopRequested);
        touch(mDevice.view("vehicle_commands_stop_vehicle_switch"));
        assertToast(R.string.vehicleCommandStopEnded);

        // Valet and then park are each clicked on, then off, and each step has its own toast.
        mDevice.click("vehicle_commands_vale_switch");
        assertToast(R.string.vehicleCommandValeRequested);
        mDevice.click("vehicle_commands_vale_switch");
        assertToast(R.string.vehicleCommandValeEnded);
        mDevice.click("vehicle_commands_park_switch");
        assertToast(R.string.vehicleCommandParkRequested);
        mDevice.click("vehicle_commands_park_switch");
        assertToast(R.string.vehicleCommandParkEnded);
    }

    @Test
    public void dvrPlaysTheCameraChannelsStreamFromTheBackend() {
        select("N1002");
        mDevice.click("infowindow_btn_info_relative");
        // Waits up to 5 s for the progress bar to go before pressing the direction button.
        for (int i = 0; i < 50 && mDevice.view("dvrProgressBar").isShown(); i++) mDevice.waitFor(0.1);
        mDevice.click("dvrDirectionButton");
        // The stream URL is the backend's /dvr/ path for the recorder, plus the channel number;
        // channel 1 plays first, then 3.
        String stream = "http://127.0.0.1:" + mBackend.getPort() + "/dvr/DVR2002/";
        assertPlays(stream + "1");
        mDevice.click("channel3Button");
        assertPlays(stream + "3");

        // An answer that comes after the screen stopped, or after it closed, starts no player.
        FragmentManager fragments = ((FragmentActivity) mDevice.top()).getSupportFragmentManager();
        // The player view is kept so it can be read while the fragment is held at CREATED.
        Fragment dvr = fragments.findFragmentById(R.id.fragment_frame);
        PlayerView playerView = (PlayerView) mDevice.view("playerView");
        mDevice.view("channel2Button").performClick();
        // Capping the fragment at CREATED right after the channel 2 press makes that answer arrive
        // while the screen is stopped; the player's item must then not end in /2.
        fragments.beginTransaction().setMaxLifecycle(dvr, Lifecycle.State.CREATED).commitNow();
        mDevice.waitFor(1);
        assertFalse(String.valueOf(playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri).endsWith("/2"));
        // Once resumed, a channel 2 press followed at once by back makes the answer arrive after
        // the screen has closed; the final wait gives it time to arrive before teardown.
        fragments.beginTransaction().setMaxLifecycle(dvr, Lifecycle.State.RESUMED).commitNow();
        mDevice.view("channel2Button").performClick();
        mDevice.view("back_button").performClick();
        mDevice.waitFor(1);
    }

    /** The player plays the channel's stream, or has played it to its end (the camera stand-in's is short). */
    private void assertPlays(String stream) {
        // Polls up to 5 s. On failure, the message is the player's error, and the problem image
        // must stay hidden.
        for (int i = 0; i < 50 && !plays(stream); i++) mDevice.waitFor(0.1);
        assertTrue(((PlayerView) mDevice.view("playerView")).getPlayer().getPlayerError() + "", plays(stream));
        assertTrue(!mDevice.view("dvr_problem_imageView").isShown());
    }

    /**
     * True when the current item's URI equals stream and the player is playing or has ended; a
     * null item counts as not playing.
     */
    private boolean plays(String stream) {
        Player player = ((PlayerView) mDevice.view("playerView")).getPlayer();
        return player.getCurrentMediaItem() != null && stream.equals(player.getCurrentMediaItem().playbackProperties.uri.toString())
                && (player.isPlaying() || player.getPlaybackState() == Player.STATE_ENDED);
    }

    @Test
    public void loadDrivingLoadingAndTheFormRefusedToAnotherDriver() {
        select("N1002");
        // Waits up to 5 s for the load button to get its click listener before tapping it.
        for (int i = 0; i < 50 && !mDevice.view("map_btn_load").hasOnClickListeners(); i++) mDevice.waitFor(0.1);
        mDevice.click("map_btn_load");
        mDevice.waitFor(0.5);
        // Before the driver switch is on, the form's save and clear buttons are hidden.
        assertTrue(!mDevice.view("saveFormButton").isShown() && !mDevice.view("clearFormButton").isShown());
        // Driver switch first, then the load switch, each awaited up to 3 s, and the load fields
        // then show.
        touch(mDevice.view("driverSwitch"));
        for (int i = 0; i < 30 && !((android.widget.Switch) mDevice.view("driverSwitch")).isChecked(); i++) mDevice.waitFor(0.1);
        touch(mDevice.view("vehicleLoadSwitch"));
        for (int i = 0; i < 30 && !mDevice.view("loadTypeEditText").isShown(); i++) mDevice.waitFor(0.1);
        mDevice.type("loadTypeEditText", "Pallets");
        mDevice.type("loadAmountEditText", "12");
        mDevice.type("loadDescriptionEditText", "Fragile");
        // Clear empties the fields, and an amount of just "." is then refused with the common
        // error.
        mDevice.click("clearFormButton");
        assertEquals("", text("loadTypeEditText"));
        mDevice.type("loadAmountEditText", ".");
        mDevice.click("saveFormButton");
        assertToast(R.string.commonError);
        mDevice.type("loadTypeEditText", "Pallets");
        mDevice.type("loadAmountEditText", "12");
        // With type and amount filled, the save succeeds; reopening shows the load switch on and
        // the saved type.
        mDevice.click("saveFormButton");
        assertToast(R.string.commonSuccess);
        mDevice.waitFor(0.5);
        mDevice.click("map_btn_load");
        for (int i = 0; i < 30 && !((android.widget.Switch) mDevice.view("vehicleLoadSwitch")).isChecked(); i++) mDevice.waitFor(0.1);
        assertEquals("Pallets", text("loadTypeEditText"));
        // Turning the load switch off hides the fields and leaves the switch unchecked.
        touch(mDevice.view("vehicleLoadSwitch"));
        for (int i = 0; i < 30 && mDevice.view("loadTypeEditText").isShown(); i++) mDevice.waitFor(0.1);
        assertTrue(!((android.widget.Switch) mDevice.view("vehicleLoadSwitch")).isChecked());
        mDevice.back();

        // Another driver finds the vehicle held.
        mDevice.choose(mDevice.top().getString(R.string.menuBarOthers));
        mDevice.choose(mDevice.top().getString(R.string.menuBarLogout));
        mDevice.choose(mDevice.top().getString(R.string.alertBoxOkButton));
        for (int i = 0; i < 100 && mDevice.top() instanceof MainActivity; i++) mDevice.waitFor(0.1);
        mDevice.type("txtUsername", "driver");
        mDevice.type("txtPassword", "driver123");
        mDevice.click("btnLogin");
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        for (int i = 0; i < 100 && VelbevexWorld.getInstance().getDeviceByNode("N1002") == null; i++) mDevice.waitFor(0.1);
        mDevice.waitFor(1);
        select("N1002");
        for (int i = 0; i < 50 && !mDevice.view("map_btn_load").hasOnClickListeners(); i++) mDevice.waitFor(0.1);
        mDevice.click("map_btn_load");
        // The driver account must see the message that names demo as the one driving.
        assertTrue(mDevice.findByText(mDevice.top().getString(R.string.vehicleIsDrivenByOther, "demo")) != null);
    }

    /**
     * Sends a tap at (1, 1) inside the view, with down and up 50 ms apart, then settles.
     */
    private void touch(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        mDevice.settle();
    }

    /**
     * Waits up to 3 s for the toast, reporting the screen's texts on failure.
     */
    private void assertToast(int id) {
        String text = mDevice.top().getString(id);
        for (int i = 0; i < 30 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) mDevice.waitFor(0.1);
        assertEquals(mDevice.texts(), text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts the map's drawn objects of the given type; the history test uses it for polylines and
     * markers.
     */
    private static int count(HuaweiMap map, Class<?> type) {
        int n = 0;
        for (Object o : map.getObjects()) if (type.isInstance(o)) n++;
        return n;
    }

    /**
     * The last entry of outsideIntents, which is the newest intent sent outside the app.
     */
    private Intent last() {
        return mDevice.outsideIntents.get(mDevice.outsideIntents.size() - 1);
    }
}
