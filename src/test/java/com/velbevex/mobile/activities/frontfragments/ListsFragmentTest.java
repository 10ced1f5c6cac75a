/*
 * Tests the Lists screen's Vehicles, Alarms and Buildings tabs, plus adding and editing buildings.
 * Each test logs in to a fresh `Backend` and waits until the main screen has a map and at least
 * one shown device. Helpers read the screen through `Device.texts()`, whose lines start with "#id
 * ", and record adapter notifications to check which rows updates touch. Tests whose names start
 * with "alarms" get the "backend.tick" system property set before the backend is built, and `stop`
 * clears it afterwards. Waits are bounded polling loops on `Device.waitFor`.
 */
package com.velbevex.mobile.activities.frontfragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbevex.arventosdk.map.VelbevexMap;
import com.velbevex.arventosdk.mapapidapter.map.ArvLatLng;
import com.velbevex.arventosdk.models.ArvLocation;
import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.backend.Backend;
import com.velbevex.mapsearchview.view.SearchView;
import com.velbevex.device.Device;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.grid.GridView;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.ArvAlarm;
import com.velbevex.world.ArvBuilding;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Lists → Vehicles, Alarms and Buildings, and adding or editing a building, from a login against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsFragmentTest {
    private Backend mBackend;
    private Device mDevice;

    /**
     * Gives `logIn` the name of the running test, so it can pick backend settings per test.
     */
    @Rule
    public TestName mName = new TestName();

    @Before
    public void logIn() throws Exception {
        // The property must be in place before `new Backend` below, so it is set first and only
        // for tests whose name begins with "alarms".
        if (mName.getMethodName().startsWith("alarms")) System.setProperty("backend.tick", "300");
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
        awaitMain();
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
        // Cleared so that later tests build their backend without it.
        System.clearProperty("backend.tick");
    }

    private void awaitMain() {
        // Waits up to 150 × 0.1 s for three things together: `MainActivity` on top, the main map
        // set, and a non-empty shown-device list. The list searches and row checks in the tests
        // rely on devices already being loaded.
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity && Repository.instance().getMainMap() != null
                && !GroupsFilter.instance().getShownDevices().isEmpty()); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.texts(), mDevice.top() instanceof MainActivity);
    }

    /** The texts of the shown views with this id, top to bottom. */
    private List<String> shown(String id) {
        List<String> texts = new ArrayList<>();
        // Keeps lines that start with "#", the id and a space; that prefix is `id.length() + 2`
        // characters long. For example, with id "x" the line "#x ABC" gives "ABC".
        for (String line : mDevice.texts().split("\n")) if (line.startsWith("#" + id + " ")) texts.add(line.substring(id.length() + 2));
        return texts;
    }

    private String text(String id) {
        // Throws `ClassCastException` if the view with this id is not a `TextView`.
        return ((TextView) mDevice.view(id)).getText().toString();
    }

    /** The rows that device updates notify, over one round of positions from the backend. */
    private List<Integer> changedRows(RecyclerView rows) {
        List<Integer> changed = new ArrayList<>();
        // The search field's 600 ms debounce may set a new adapter first.
        mDevice.waitFor(0.8);
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Only the start position of each range-change notification is recorded.
                changed.add(positionStart);
            }
        });
        // Waits up to 7 s for the first notification, then 0.5 s more to collect any that follow
        // in the same round.
        for (int i = 0; i < 70 && changed.isEmpty(); i++) mDevice.waitFor(0.1);
        mDevice.waitFor(0.5);
        return changed;
    }

    private void search(String text) {
        mDevice.type("editTextSearch", text);
        mDevice.waitFor(0.8);
    }

    @Test
    public void vehiclesListSearchGridColumnsKeptAndRowCentresTheMap() {
        mDevice.choose("Lists");
        assertTrue(mDevice.waitForText("34 HL 101", 5));
        RecyclerView rows = ((SearchView) mDevice.view("searchViewVehicle")).getRecyclerView();
        assertEquals(5, rows.getAdapter().getItemCount());
        // Rows that flashed for a device update are handed back for reuse.
        assertFalse(changedRows(rows).isEmpty());
        // Every visible row holder must be recyclable again after the update flashes.
        for (int i = 0; i < rows.getChildCount(); i++) assertTrue(rows.getChildViewHolder(rows.getChildAt(i)).isRecyclable());
        search("102");
        assertEquals(List.of("34 HL 102"), shown("swipe_layout_plate_text"));
        assertEquals(1, rows.getAdapter().getItemCount());
        // While searching, an update names the device's row in the filtered list.
        assertEquals(List.of(0), changedRows(rows));

        // Clicks the swipe button, and once more if the "Node" header is still missing, until the
        // grid with that column shows, for at most 50 rounds.
        for (int i = 0; i < 50 && mDevice.findByText("Node") == null; i++) {
            mDevice.click("swipe_view_button");
            if (mDevice.findByText("Node") == null) mDevice.click("swipe_view_button");
        }
        assertTrue(mDevice.waitForText("N1003", 2));
        // The plate column's width is the wider of its header text and "34 HL 101" as measured by
        // `Utils.textWidth`.
        int plateWidth = Math.max(Utils.textWidth("License plate"), Utils.textWidth("34 HL 101"));
        assertEquals(plateWidth, mDevice.findByText("License plate").getLayoutParams().width);
        // Unticks the Node column and saves, so both the header and the node values disappear from
        // the grid.
        mDevice.click("editing_image");
        mDevice.choose("Node");
        mDevice.click("grid_save_button");
        assertNull(mDevice.findByText("Node"));
        assertNull(mDevice.findByText("N1003"));
        mDevice.click("back_button");

        // A new `Device` is started without logging in again. The Node column still being hidden
        // shows the column choice was kept.
        mDevice = new Device();
        mDevice.start();
        awaitMain();
        mDevice.choose("Lists");
        for (int i = 0; i < 50 && mDevice.findByText("License plate") == null; i++) {
            mDevice.click("swipe_view_button");
            if (mDevice.findByText("License plate") == null) mDevice.click("swipe_view_button");
        }
        assertNull(mDevice.findByText("Node"));

        ArvDevice device = VelbevexWorld.getInstance().getDeviceByNode("N1003");
        // The position is read before the row is chosen. Because the device can move on later
        // updates, the centre is accepted at either this position or the device's current one.
        double lat = device.getLatitude(), lon = device.getLongitude();
        mDevice.choose("34 HL 103");
        ArvLocation centre = Repository.instance().getMainMap().getMapCenter();
        boolean atDevice = centre.getLatitude() == device.getLatitude() && centre.getLongitude() == device.getLongitude();
        assertTrue(atDevice || centre.getLatitude() == lat && centre.getLongitude() == lon);
        // Choosing a row leaves the grid.
        assertNull(mDevice.findByText("License plate"));
    }

    @Test
    public void alarmsFromTheSocketNewestFirstSearchedAndCountedUnread() {
        // Waits up to 10 s until at least three unread alarms have arrived.
        for (int i = 0; i < 100 && GroupsFilter.instance().getUnreadAlarms() < 3; i++) mDevice.waitFor(0.1);
        mDevice.choose("Lists");
        int unread = GroupsFilter.instance().getUnreadAlarms();
        assertTrue(unread >= 3);
        // The badge shows exactly the unread count.
        assertEquals(List.of(String.valueOf(unread)), shown("badge_text_view"));

        mDevice.choose("Alarms");
        ArrayList<ArvAlarm> alarms = GroupsFilter.instance().getShownAlarms();
        // Newest first: no alarm may be dated after the one above it.
        for (int i = 1; i < alarms.size(); i++) assertFalse(alarms.get(i).date.after(alarms.get(i - 1).date));
        assertEquals(alarms.get(0).getDevice().getLicensePlate(), shown("alarm_list_swipe_layout_plate_text").get(0));
        // Opening the Alarms tab marks every alarm as read.
        assertEquals(0, GroupsFilter.instance().getUnreadAlarms());

        search("34 HL 101");
        List<String> plates = shown("alarm_list_swipe_layout_plate_text");
        assertFalse(plates.isEmpty());
        // Each row left by the search must belong to the searched plate.
        for (String plate : plates) assertEquals("34 HL 101", plate);
        // A matching alarm that comes in while searching joins the list at the top, and the grid,
        // which shows every alarm, is redrawn with it.
        GridView<?> grid = (GridView<?>) mDevice.view("alarm_list_grid_view");
        // The grid's scroll view may not exist yet, so it is polled for up to 5 s.
        for (int i = 0; i < 50 && grid.getScrollView() == null; i++) mDevice.waitFor(0.1);
        boolean[] gridRedrawn = {false};
        ((RecyclerView) ((ViewGroup) grid.getScrollView().getChildAt(0)).getChildAt(1)).getAdapter()
                .registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        gridRedrawn[0] = true;
                    }
                });
        RecyclerView rows = ((SearchView) mDevice.view("searchViewAlarm")).getRecyclerView();
        int count = rows.getAdapter().getItemCount();
        // Waits up to 10 s for the filtered list to grow by one row.
        for (int i = 0; i < 100 && rows.getAdapter().getItemCount() == count; i++) mDevice.waitFor(0.1);
        assertEquals(count + 1, rows.getAdapter().getItemCount());
        assertEquals("34 HL 101", shown("alarm_list_swipe_layout_plate_text").get(0));
        assertTrue(gridRedrawn[0]);
    }

    @Test
    public void buildingsListSearchEditDeleteFromListAndMap() {
        mDevice.choose("Lists");
        mDevice.choose("Buildings");
        // The default data holds three buildings.
        assertEquals(3, shown("building_swipe_layout_building_name_text").size());
        // Coordinates are shown as latitude " - " longitude, each with five decimals.
        assertTrue(mDevice.findByText("41.05010 - 29.02025") != null);
        String noResult = mDevice.top().getString(com.velbevex.mobile.R.string.searchBuildingNoResult);
        search("zzzz");
        assertNotNull(mDevice.findByText(noResult));
        // Clearing the search removes the no-result message again.
        search("");
        assertNull(mDevice.findByText(noResult));

        // Edited from the list while buildings are not shown on the map: its own form and radius.
        search("depot");
        // After searching "depot", Edit opens the depot's form, filled with its coordinates and
        // its own 150 m radius.
        mDevice.choose("Edit");
        assertTrue(mDevice.waitForText("41.01020 - 28.97010", 5));
        assertTrue(mDevice.texts(), mDevice.findByText("150 m") != null);
        // The first save step leads to the name, code and type fields, which are filled from the
        // stored building.
        mDevice.click("add_building_save_image_btn");
        assertEquals(List.of("Main Depot", "DEP1", "depot"), List.of(text("add_building_name_value"),
                text("add_building_code_value"), text("add_building_type_value")));
        mDevice.type("add_building_name_value", "Main Depot West");
        mDevice.click("add_building_save_btn");
        // The building is looked up again on each poll for up to 5 s, until the world holds the
        // new name.
        ArvBuilding depot = VelbevexWorld.getInstance().getBuildingById(501);
        for (int i = 0; i < 50 && !"Main Depot West".equals(depot.getName()); i++) {
            mDevice.waitFor(0.1);
            depot = VelbevexWorld.getInstance().getBuildingById(501);
        }
        // Only the name was changed; the code, type and 150 m radius must be kept.
        assertEquals(List.of("Main Depot West", "DEP1", "depot", 150), List.of(depot.getName(), depot.getCode(), depot.getType(), depot.getRadius()));

        mDevice.choose("Lists");
        mDevice.choose("Buildings");
        // Choosing the building in the list puts it on the main map under the id "501".
        mDevice.choose("Main Depot West");
        VelbevexMap map = Repository.instance().getMainMap();
        assertNotNull(map.getMapObjectById("501"));

        mDevice.choose("Lists");
        mDevice.choose("Buildings");
        search("depot");
        assertEquals(List.of("Main Depot West"), shown("building_swipe_layout_building_name_text"));
        mDevice.choose("Delete");
        // Confirms the delete dialog.
        mDevice.choose("OK");
        for (int i = 0; i < 50 && VelbevexWorld.getInstance().getBuildingById(501) != null; i++) mDevice.waitFor(0.1);
        // After the success toast, the building must be gone from the list, the world and the map,
        // leaving two buildings.
        assertEquals(mDevice.top().getString(com.velbevex.mobile.R.string.buildingDeleteSucceeded), ShadowToast.getTextOfLatestToast());
        assertNull(mDevice.findByText("Main Depot West"));
        assertNull(VelbevexWorld.getInstance().getBuildingById(501));
        assertNull(map.getMapObjectById("501"));
        assertEquals(2, VelbevexWorld.getInstance().getBuildings().size());
    }

    @Test
    public void buildingAddedAtTheLongPressWithAddressRadiusAndNameShowsOnMapAndList() {
        VelbevexMap map = Repository.instance().getMainMap();
        // A long press at 41.0301, 29.0011 opens an info window that holds the add-building
        // button.
        map.onMapLongClick(new ArvLatLng(41.0301, 29.0011));
        mDevice.click("map_infowindow_btn_addbuilding_image");
        // The form takes the pressed point and starts with a 250 m radius.
        assertTrue(mDevice.waitForText("41.03010 - 29.00110", 5));
        assertTrue(mDevice.waitForText("250 m", 5));
        ((SeekBar) mDevice.view("add_building_radius_seekbar")).setProgress(80);
        // Here seekbar progress 80 is shown as "80 m".
        assertTrue(mDevice.texts(), mDevice.findByText("80 m") != null);

        mDevice.click("add_building_save_image_btn");
        mDevice.click("add_building_save_btn");
        // Saving with the details still empty is refused. The form stays open, still showing
        // "Save", and the toast is the string `Utils.getErrorStringResource` gives for -1403.
        mDevice.waitFor(1);
        String refusal = ShadowToast.getTextOfLatestToast().toString();
        assertTrue(mDevice.findByText("Save") != null);
        assertTrue(refusal, refusal.equals(mDevice.top().getString(Utils.getErrorStringResource(-1403))));

        mDevice.type("add_building_name_value", "Yard Five");
        mDevice.type("add_building_code_value", "Y5");
        mDevice.type("add_building_type_value", "yard");
        mDevice.click("add_building_save_btn");
        ArvBuilding added = null;
        // Scans the world's buildings for "Yard Five", polling for up to 5 s.
        for (int i = 0; i < 50 && added == null; i++) {
            mDevice.waitFor(0.1);
            for (ArvBuilding b : VelbevexWorld.getInstance().getBuildings()) if ("Yard Five".equals(b.getName())) added = b;
        }
        assertNotNull(added);
        // The saved building keeps the radius set on the seekbar and the latitude of the long
        // press.
        assertEquals(80, added.getRadius());
        assertEquals(41.0301, added.getLatitude(), 1e-9);
        assertEquals("Y5", added.getCode());
        // The map object's id is the building id written as a string.
        assertNotNull(map.getMapObjectById(String.valueOf(added.getBldId())));
        mDevice.choose("Lists");
        mDevice.choose("Buildings");
        search("yard");
        assertEquals(List.of("Yard Five"), shown("building_swipe_layout_building_name_text"));

        // Added from the list while a vehicle is selected on the map: still a new building.
        map.onMarkerClick(((ArvMapObject) VelbevexWorld.getInstance().getDeviceByNode("N1001").getMapObject()).getIconMarker());
        assertNotNull(map.getSelectedMapObject());
        mDevice.click("add_building_button");
        assertTrue(mDevice.waitForText("250 m", 5));
        mDevice.click("add_building_save_image_btn");
        mDevice.type("add_building_name_value", "Yard Six");
        mDevice.click("add_building_save_btn");
        for (int i = 0; i < 50 && VelbevexWorld.getInstance().getBuildings().size() < 5; i++) mDevice.waitFor(0.1);
        assertEquals(5, VelbevexWorld.getInstance().getBuildings().size());
    }
}
