/*
 * Logs in as the user driver through the app's screens against a local Backend, then checks the
 * menu. The vehicle history entry shows, while the reports entry is absent from the bar and from
 * the others menu. The settings entry appearing in that menu shows it really opened. After each
 * test, stop shuts down the VelbevexWorld singleton and then the backend.
 */
package com.velbevex.mobile.activities.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.world.VelbevexWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menu hides the entries whose right the user lacks.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuManagerTest {
    private Backend mBackend;

    @After
    public void stop() {
        // VelbevexWorld comes from getInstance and is shared by every test in the process, so its
        // session has to be ended here or the next test would find it still running.
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    @Test
    public void entriesOfMissingRightsAreHidden() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        // getPort below supplies the port the server ended up on, which is typed into the app as
        // its server address.
        mBackend.start(0, 0);
        Device device = new Device();
        device.start();
        device.click("btn_preferences");
        device.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        device.click("btnSaveServerAddress");
        device.type("txtUsername", "driver");
        device.type("txtPassword", "driver123");
        device.click("btnLogin");
        // Login finishes in the background, so this polls up to 100 times at 0.1 s, about ten
        // seconds, for MainActivity to reach the top; the assert after it fails if it never does.
        for (int i = 0; i < 100 && !(device.top() instanceof MainActivity); i++) device.waitFor(0.1);
        assertTrue(device.top() instanceof MainActivity);

        // Entries are found by their visible text from the app's string resources, so the checks
        // follow whatever locale the resources resolve to.
        assertNotNull(device.findByText(device.top().getString(R.string.menuBarVehicleHistory)));
        assertNull(device.findByText(device.top().getString(R.string.menuBarReports)));
        device.choose(device.top().getString(R.string.menuBarOthers));
        // texts() puts what is on screen into the failure message; waiting up to 5 s for the
        // settings entry proves the others menu has been drawn before reports is looked for in it.
        assertTrue(device.texts(), device.waitForText(device.top().getString(R.string.menuBarSettings), 5));
        assertNull(device.texts(), device.findByText(device.top().getString(R.string.menuBarReports)));
    }
}
