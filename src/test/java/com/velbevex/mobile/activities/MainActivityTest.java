/*
 * Drives MainActivity through real logins against a Backend loaded from a modified copy of the
 * default data in which the demo user has grouping on. logIn returns the repository's main map
 * once every shown vehicle has a marker and the world has reached STARTED. The tests then use
 * VelbevexMap for map state, the view tree for controls, and GroupsFilter and Repository for what
 * is shown. Helpers such as rowText, groupRow and huaweiMap read the Device's screen text and
 * views. @After stops the shared world and the backend so the next test starts clean.
 */
package com.velbevex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.MapView;
import com.huawei.hms.maps.model.Circle;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.arventosdk.models.ArvMapObjectCluster;
import com.velbevex.arventosdk.models.ArvMapType;
import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.usercontrols.CheckBoxButton;
import com.velbevex.mobile.usercontrols.CheckBoxButtonStatus;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.ArvWorldState;
import com.velbevex.world.VelbevexWorld;

import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's jobs from the start, against the backend stand-in: the live map with labels,
 * clusters and fit-to-screen, search, map features, the groups filter, the startup screen, and the
 * ways back to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Backend mBackend;
    private Device mDevice;
    private Path mData;

    @Before
    public void startAtTheLoginScreen() throws Exception {
        // The demo user's program settings turn vehicle grouping (clusters) on.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(Backend.DEFAULT_DATA)))).getAsJsonObject();
        // The defaults object is deep-copied before vg is changed, so the shared defaults in the
        // written file keep their original value.
        JsonObject settings = data.getAsJsonObject("defaults").getAsJsonObject("pp").deepCopy();
        settings.addProperty("vg", true);
        // Only the first entry of users receives the changed settings.
        data.getAsJsonArray("users").get(0).getAsJsonObject().add("pp", settings);
        // The data goes to a temp file removed at JVM exit. The path is kept in mData because a
        // later test restarts the backend from the same file.
        mData = Files.createTempFile("backend", ".json");
        mData.toFile().deleteOnExit();
        Files.write(mData, data.toString().getBytes());
        mBackend = new Backend(mData.toString());
        // The ports are read back from the backend with getPort and getNodePort instead of being
        // fixed in the test.
        mBackend.start(0, 0);
        mDevice = new Device();
        mDevice.start();
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    /**
     * Logs in as demo and waits until the map shows a marker for every shown vehicle.
     */
    private VelbevexMap logIn() {
        mDevice.type("txtUsername", "demo");
        mDevice.type("txtPassword", "demo123");
        mDevice.click("btnLogin");
        // Waits up to 15 s for both MainActivity and a marker on every shown vehicle.
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity && markersShown()); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.texts(), markersShown());
        mDevice.awaitLoaded();
        // A stream still connecting when the test ends would go online with this session's id in
        // the next test.
        for (int i = 0; i < 100 && VelbevexWorld.getInstance().getState() != ArvWorldState.STARTED; i++) mDevice.waitFor(0.1);
        return Repository.instance().getMainMap();
    }

    /**
     * False while the shown list is empty, the main map is missing, or any shown device lacks a
     * map object.
     */
    private static boolean markersShown() {
        ArrayList<ArvDevice> shown = GroupsFilter.instance().getShownDevices();
        if (shown.isEmpty() || Repository.instance().getMainMap() == null) return false;
        for (ArvDevice d : shown) if (d.getMapObject() == null) return false;
        return true;
    }

    /**
     * Projects the location to screen pixels and checks it against the frame, bounds included. In
     * a 1080 × 1920 frame, a point at (1080, 0) counts as on screen.
     */
    private static boolean onScreen(VelbevexMap map, double lat, double lon, View frame) {
        Point p = map.getPointForLocation(new ArvLocation(lat, lon));
        return p.x >= 0 && p.y >= 0 && p.x <= frame.getWidth() && p.y <= frame.getHeight();
    }

    @Test
    public void mapLabelsClustersFitsAndFollowsLiveVehicles() {
        VelbevexMap map = logIn();
        ArrayList<ArvDevice> shown = GroupsFilter.instance().getShownDevices();
        for (ArvDevice d : shown) {
            ArvMapObject o = (ArvMapObject) d.getMapObject();
            assertEquals(d.getLabel(), o.getTitle());
        }
        mDevice.click("mapBtnFitToScreen");
        mDevice.waitFor(0.3);
        View frame = mDevice.view("frame");
        // The device's node is the failure message, so a vehicle left off screen is named.
        for (ArvDevice d : shown) assertTrue(d.getNode(), onScreen(map, d.getLatitude(), d.getLongitude(), frame));

        // Zoom 4 is far enough out that at least one cluster object must appear in layer 0. The |=
        // keeps any single hit.
        map.setZoomLevel(4);
        mDevice.waitFor(0.3);
        boolean clustered = false;
        for (ArvMapObject o : map.getMap().getMapLayer(0).getMapObjectClusters()) clustered |= o instanceof ArvMapObjectCluster;
        assertTrue(clustered);

        // A PLOG line moves a marker and redraws its label (plate and speed).
        ArvDevice moving = shown.get(0);
        double lat = moving.getLatitude();
        // Waits up to 15 s for the first shown vehicle's latitude to change.
        for (int i = 0; i < 150 && moving.getLatitude() == lat; i++) mDevice.waitFor(0.1);
        ArvMapObject marker = (ArvMapObject) moving.getMapObject();
        assertEquals(moving.getLatitude(), marker.getPosition().getLatitude(), 1e-9);
        assertEquals(moving.getLabel(), marker.getTitle());
    }

    @Test
    public void searchListsMatchesAndPickingOneCentresTheMap() {
        VelbevexMap map = logIn();
        mDevice.click("mapBtnSearch");
        mDevice.type("autoCompleteTextView", "34 HL 103");
        // The results list shows plate rows ending in " (", so the test waits up to 5 s for one
        // before choosing.
        for (int i = 0; i < 50 && !mDevice.texts().contains("34 HL 103 ("); i++) mDevice.waitFor(0.1);
        ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode("N1003");
        mDevice.choose(rowText("(34 HL 103)"));
        mDevice.waitFor(0.3);
        assertEquals(device.getLatitude(), map.getMapCenter().getLatitude(), 1e-4);
        // Picking a vehicle centres on its latitude within 1e-4 and sets zoom level 17.
        assertEquals(17, map.getZoomLevel());

        mDevice.click("mapBtnSearch");
        mDevice.type("autoCompleteTextView", "Market");
        assertTrue(mDevice.waitForText("Market Square, Centre", 5));
        mDevice.choose("Market Square, Centre");
        mDevice.waitFor(0.3);
        // A place result centres the map on that place's stored latitude, here 41.0302.
        assertEquals(41.0302, map.getMapCenter().getLatitude(), 1e-4);

        mDevice.click("mapBtnSearch");
        mDevice.type("autoCompleteTextView", "Main Dep");
        assertTrue(mDevice.waitForText("Main Depot", 5));
        mDevice.choose("Main Depot");
        mDevice.waitFor(0.3);
        assertEquals(41.0102, map.getMapCenter().getLatitude(), 1e-4);
        // Picking a building also turns the buildings layer on.
        assertTrue(Repository.instance().isBuildingsShown());

        mDevice.click("mapBtnSearch");
        mDevice.type("autoCompleteTextView", "Haul");
        assertTrue(mDevice.waitForText("Long Haul", 5));
        mDevice.choose("Long Haul");
        // Picking a group applies it as a filter. The wait lasts up to 5 s until exactly two
        // vehicles are shown.
        for (int i = 0; i < 50 && GroupsFilter.instance().getShownDevices().size() != 2; i++) mDevice.waitFor(0.1);
        assertEquals(2, GroupsFilter.instance().getShownDevices().size());
        assertTrue(mDevice.texts(), mDevice.waitForText("2 / 5", 2));
    }

    /** The map stand-in behind the main map's view, which keeps what is drawn on it. */
    private HuaweiMap huaweiMap() {
        // Breadth-first walk of the top activity's view tree from the decor view, stopping when
        // the head of the queue is a MapView. The top activity must contain one.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(mDevice.top().getWindow().getDecorView()));
        while (!(views.peek() instanceof MapView))
            if (views.poll() instanceof android.view.ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) views.add(g.getChildAt(i));
        HuaweiMap[] map = new HuaweiMap[1];
        ((MapView) views.peek()).getMapAsync(m -> map[0] = m);
        mDevice.settle();
        return map[0];
    }

    private static int count(HuaweiMap map, Class<?> type) {
        // isInstance also counts subclasses of the given type.
        return (int) map.getObjects().stream().filter(type::isInstance).count();
    }

    /**
     * Strips one leading token that starts with # and its space from each screen line, then
     * matches on a prefix or on a space-preceded substring. For example, "#row Long Haul" becomes
     * "Long Haul" and matches start "Long Haul". If no line matches, it throws with the full
     * screen text.
     */
    private String rowText(String start) {
        for (String line : mDevice.texts().split("\n")) {
            String text = line.replaceFirst("^#\\S+ ", "");
            if (text.startsWith(start) || text.contains(" " + start)) return text;
        }
        throw new AssertionError(start + " not in\n" + mDevice.texts());
    }

    @Test
    public void mapFeaturesSetTypeBuildingsCirclesAndTraffic() {
        VelbevexMap map = logIn();
        mDevice.click("mapBtnMapSelection");
        ((RadioButton) mDevice.view("map_selection_type_hybrid")).performClick();
        assertEquals(ArvMapType.GoogleHybrid, map.getMapType());
        // The type is also saved in the local database, not only set on the live map.
        assertEquals(ArvMapType.GoogleHybrid, Repository.instance().getLocalDBManager().getMapType());
        // Circles ticked while buildings are hidden show once buildings are shown.
        ((CompoundButton) mDevice.view("map_selection_building_circles_switch")).setChecked(true);
        ((CompoundButton) mDevice.view("map_selection_buildings_switch")).setChecked(true);
        ((CompoundButton) mDevice.view("map_selection_traffic_switch")).setChecked(true);
        mDevice.settle();
        assertTrue(Repository.instance().isBuildingsShown());
        // Showing buildings adds a map object with id "501".
        assertNotNull(map.getMapObjectById("501"));
        HuaweiMap drawn = huaweiMap();
        // One circle is drawn for each building in the world.
        assertEquals(VelbevexWorld.getInstance().getBuildings().size(), count(drawn, Circle.class));
        assertTrue(map.isTrafficOverlayActive());
        ((CompoundButton) mDevice.view("map_selection_building_circles_switch")).setChecked(false);
        // The same drawn map is reused, so unticking circles must remove them all in place.
        assertEquals(0, count(drawn, Circle.class));
        ((CompoundButton) mDevice.view("map_selection_buildings_switch")).setChecked(false);
        assertFalse(Repository.instance().isBuildingsShown());
        // Hiding buildings removes the object again, so the lookup returns null.
        assertEquals(null, map.getMapObjectById("501"));
        mDevice.back();
        // Back closes the map-selection panel by setting fragment_frame to GONE.
        assertEquals(View.GONE, mDevice.view("fragment_frame").getVisibility());
    }

    @Test
    public void groupsDoneShowsOnlyTheCheckedGroupsVehicles() {
        logIn();
        // Grouping is on, but all five vehicles are shown before any filter is applied.
        assertTrue(mDevice.waitForText("5 / 5", 5));
        mDevice.click("groupsBtn");
        // All vehicles clears the other marks; then Long Haul alone, which leaves its parent half
        // checked.
        check("All vehicles");
        // Tapping the parent's row, not its check, opens its child groups.
        groupRow("Custom device groups").performClick();
        check("Long Haul");
        mDevice.click("back_button");
        // The parent's check is read after returning from the child list.
        assertEquals(CheckBoxButtonStatus.Indeterminate, rowCheck("Custom device groups").getStatus());
        mDevice.click("groups_done_btn");
        assertTrue(mDevice.texts(), mDevice.waitForText("2 / 5", 5));
        ArrayList<String> nodes = new ArrayList<>();
        for (ArvDevice d : GroupsFilter.instance().getShownDevices()) nodes.add(d.getNode());
        // Sorting makes the comparison independent of the order GroupsFilter returns devices in.
        java.util.Collections.sort(nodes);
        assertEquals("[N1003, N1004]", nodes.toString());
    }

    /**
     * The row of this group, scrolled into view.
     */
    private View groupRow(String group) {
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) mDevice.view("groups_recyclerview");
        // Scrolls to the first row for "All vehicles" and to the last row for any other group, so
        // only groups at either end of the list can be reached.
        list.scrollToPosition(group.equals("All vehicles") ? 0 : list.getAdapter().getItemCount() - 1);
        mDevice.settle();
        // The matched view is the row's text. Its parent is the whole row, which holds the
        // groupCheck button.
        return (View) mDevice.findByText(rowText(group)).getParent();
    }

    private CheckBoxButton rowCheck(String group) {
        return groupRow(group).findViewById(R.id.groupCheck);
    }

    private void check(String group) {
        rowCheck(group).performClick();
        mDevice.settle();
    }

    @Test
    public void savedStartUpScreenOpensAtTheNextLogin() {
        VelbevexMap map = logIn();
        // The map is moved to a known centre and zoom before saving, so the next login can be
        // compared against them.
        map.setMapCenter(new ArvLocation(41.05, 29.02), 14, false);
        map.onMapLongClick(new ArvLatLng(41.05, 29.02));
        mDevice.click("map_infowindow_btn_set_startup_image");
        String saved = mDevice.top().getString(R.string.screenSavedSuccessfully);
        // Waits up to 5 s for the saved toast. String.valueOf turns a missing toast into "null"
        // instead of failing.
        for (int i = 0; i < 50 && !saved.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) mDevice.waitFor(0.1);
        assertEquals(saved, ShadowToast.getTextOfLatestToast());

        mDevice.choose(mDevice.top().getString(R.string.menuBarOthers));
        mDevice.choose(mDevice.top().getString(R.string.menuBarLogout));
        mDevice.choose(mDevice.top().getString(R.string.alertBoxOkButton));
        for (int i = 0; i < 100 && !(mDevice.top() instanceof LoginActivity); i++) mDevice.waitFor(0.1);
        map = logIn();
        // Logging in again must reopen at the saved centre and zoom within 1e-4.
        assertEquals(41.05, map.getMapCenter().getLatitude(), 1e-4);
        assertEquals(29.02, map.getMapCenter().getLongitude(), 1e-4);
        assertEquals(14, map.getZoomLevel());
    }

    @Test
    public void doubleLoginAndLostConnectionReturnToLogin() throws Exception {
        logIn();
        // STARTED is set as the app sends ONLN; its stream is online once the answer is in.
        mDevice.waitFor(1);
        // A second HTTP login for the same user returns JSON whose r.si value is sent below in a
        // raw request to the node port.
        String answer = new String(new URL("http://127.0.0.1:" + mBackend.getPort() + "/auth/login?username=demo&password=demo123").openStream().readAllBytes());
        String sid = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("r").get("si").getAsString();
        try (Socket other = new Socket("127.0.0.1", mBackend.getNodePort())) {
            other.getOutputStream().write(("GET /arvento?sid=" + sid + "&lid=1&pkt=ONLN HTTP/1.1\r\n\r\n").getBytes());
            // The socket stays open while the app is polled for up to 10 s, and try-with-resources
            // closes it afterwards.
            for (int i = 0; i < 100 && !(mDevice.top() instanceof LoginActivity); i++) mDevice.waitFor(0.1);
        }
        assertTrue(mDevice.top() instanceof LoginActivity);
        // startsWith is used because the toast has more text after the double-login message.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(mDevice.top().getString(R.string.commonDoubleLogin)));

        logIn();
        int port = mBackend.getPort(), nodePort = mBackend.getNodePort();
        mBackend.stop();
        mBackend = new Backend(mData.toString());
        // A new Backend on the same two ports, loaded from the same data file, replaces the one
        // the app was connected to.
        mBackend.start(port, nodePort);
        for (int i = 0; i < 150 && !(mDevice.top() instanceof LoginActivity); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.top() instanceof LoginActivity);
        // The app must drop back to login within 15 s, with the session-expired toast.
        assertEquals(mDevice.top().getString(R.string.commonSessionExpired), ShadowToast.getTextOfLatestToast());
    }
}
