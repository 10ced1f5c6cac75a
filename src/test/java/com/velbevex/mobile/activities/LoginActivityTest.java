/*
 * Exercises LoginActivity end to end against a local Backend on a port chosen at runtime. @Before
 * points the app at that backend through the preferences screen and leaves it on the login screen.
 * The tests then drive the UI with logIn and awaitMain. VelbevexWorld and GroupsFilter are shared
 * singletons, which is why @After stops the world along with the backend.
 */
package com.velbevex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.GroupsFilter;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.rest.ApiClient;
import com.velbevex.world.ArvDevice;
import com.velbevex.world.VelbevexWorld;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Login from the app's start, against the backend stand-in: the server address set on the ⚙
 * screen, a login that opens the live map, the three refusals, auto-login, and the menu's Logout
 * and Help.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void startAtTheLoginScreen() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
        mDevice = new Device();
        mDevice.start();
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
        // The server-address screen has to close back to the login screen, or every later typing
        // step would miss its fields.
        assertTrue(mDevice.top() instanceof LoginActivity);
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    private void logIn(String username, String password) {
        mDevice.type("txtUsername", username);
        mDevice.type("txtPassword", password);
        mDevice.click("btnLogin");
    }

    /**
     * Waits up to 15 s (150 × 0.1 s). On failure, the message dumps the on-screen texts so the
     * screen the app stopped on is visible.
     */
    private void awaitMain() {
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.texts(), mDevice.top() instanceof MainActivity);
    }

    @Test
    public void loginOpensTheMapWithTheUsersVehiclesMovingLive() {
        logIn("demo", "demo123");
        awaitMain();
        ArrayList<ArvDevice> shown = GroupsFilter.instance().getShownDevices();
        // Markers and the counter appear only after the shown list has entries, so this waits up
        // to 10 s for it to fill.
        for (int i = 0; i < 100 && shown.isEmpty(); i++) mDevice.waitFor(0.1);
        assertEquals(5, VelbevexWorld.getInstance().getDevices().size());
        // The counter reads shown count over world total. For example, 3 shown vehicles must
        // appear as "3 / 5".
        assertTrue(mDevice.waitForText(shown.size() + " / 5", 10));
        for (int i = 0; i < 100 && !hasMarkers(shown); i++) mDevice.waitFor(0.1);
        assertTrue(hasMarkers(shown));
        ArrayList<Double> start = new ArrayList<>();
        // Starting latitudes are stored in the same order as shown, because movedMarker compares
        // them by index.
        for (ArvDevice d : shown) start.add(((ArvMapObject) d.getMapObject()).getPosition().getLatitude());
        for (int i = 0; i < 150 && movedMarker(shown, start) == null; i++) mDevice.waitFor(0.1);
        ArvDevice moved = movedMarker(shown, start);
        assertNotNull(moved);
        // The marker's latitude must equal the device's own latitude within 1e-9, so the marker
        // follows the live position rather than lagging behind.
        assertEquals(moved.latitude, ((ArvMapObject) moved.getMapObject()).getPosition().getLatitude(), 1e-9);
    }

    private static boolean hasMarkers(ArrayList<ArvDevice> devices) {
        for (ArvDevice d : devices) if (d.getMapObject() == null) return false;
        return true;
    }

    /**
     * Returns the first device whose marker latitude differs from its recorded start, or null if
     * none has moved. Each device must already have a map object, or the cast chain throws;
     * hasMarkers is checked first for that reason.
     */
    private static ArvDevice movedMarker(ArrayList<ArvDevice> devices, ArrayList<Double> start) {
        for (int i = 0; i < devices.size(); i++) {
            if (((ArvMapObject) devices.get(i).getMapObject()).getPosition().getLatitude() != start.get(i)) return devices.get(i);
        }
        return null;
    }

    @Test
    public void emptyFieldsWrongPasswordAndMissingRightStayOnLogin() {
        // An empty password is refused locally with a toast, before any error dialog.
        logIn("demo", "");
        assertEquals(mDevice.top().getString(R.string.loginEnterUsernamePassword), ShadowToast.getTextOfLatestToast());

        logIn("demo", "wrong");
        // Error code -1001 is mapped to its message resource by the app's own helper, so the test
        // follows whatever text that helper picks.
        String wrongPassword = mDevice.top().getString(com.velbevex.mobile.utils.Utils.getErrorStringResource(-1001));
        assertTrue(mDevice.waitForText(wrongPassword, 10));
        // The error dialog is closed with OK so the next login attempt can reach the fields.
        mDevice.choose("OK");

        logIn("viewer", "viewer123");
        assertTrue(mDevice.waitForText(mDevice.top().getString(R.string.insufficientUserRight), 10));
        assertTrue(mDevice.top() instanceof LoginActivity);

        // An address with no scheme is reached over https, which the plain-http stand-in refuses.
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
        logIn("demo", "demo123");
        // A fixed 2 s wait gives the refused https attempt time to fail before the screen is
        // checked.
        mDevice.waitFor(2);
        assertEquals("https", ApiClient.getClient().baseUrl().scheme());
        assertTrue(mDevice.top() instanceof LoginActivity);
    }

    @Test
    public void storedCredentialsLogInByThemselvesUntilLogout() {
        logIn("demo", "demo123");
        awaitMain();

        // A new Device stands for a fresh app launch. With stored credentials it must reach
        // MainActivity without any typing.
        mDevice = new Device();
        mDevice.start();
        awaitMain();

        mDevice.choose(mDevice.top().getString(R.string.menuBarOthers));
        mDevice.choose(mDevice.top().getString(R.string.menuBarHelp));
        assertTrue(mDevice.top() instanceof HelpActivity);
        // Back from Help must land on the main screen again, so the Others menu is reachable for
        // Logout.
        mDevice.back();

        mDevice.choose(mDevice.top().getString(R.string.menuBarOthers));
        mDevice.choose(mDevice.top().getString(R.string.menuBarLogout));
        // Logout asks for confirmation first. Nothing changes until OK is chosen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        mDevice.choose(mDevice.top().getString(R.string.alertBoxOkButton));
        for (int i = 0; i < 100 && !(mDevice.top() instanceof LoginActivity); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.top() instanceof LoginActivity);
        // After logout the stored username is cleared and the password field is empty, so the next
        // launch no longer logs in by itself.
        assertNull(Repository.instance().getUsername());
        assertEquals("", ((TextView) mDevice.view("txtPassword")).getText().toString());
    }
}
