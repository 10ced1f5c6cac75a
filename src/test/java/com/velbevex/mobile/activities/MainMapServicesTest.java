/*
 * Tests what the logged-in map screen does at start, using a fresh `Backend` per test and a
 * `Device` that drives the app's screens. `logIn` saves the backend's address, logs in as the demo
 * user, and then polls the "rate_this_app" preferences until the launch counter reaches the
 * expected value. The rate-prompt tests seed those preferences before logging in so that this
 * launch meets the prompt's condition. The tile test stops the world and the backend partway
 * through to show which tiles the provider still answers from its cache.
 */
package com.velbevex.mobile.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velbevex.arventosdk.map.HMSCachingUrlTileProvider;
import com.velbevex.arventosdk.mapapidapter.map.huawei.HuaweiMapApi;
import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.world.VelbevexWorld;
import com.huawei.hms.maps.model.Tile;
import com.huawei.hms.maps.model.TileProvider;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the map screen starts once logged in: the server's own tiles through the caching provider,
 * and the rate prompt after five launches or three days (none on the first).
 */
@RunWith(RobolectricTestRunner.class)
public class MainMapServicesTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void startBackend() throws Exception {
        // A new `Backend` with the default data is built for each test, so no state carries over
        // between tests.
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
    }

    /** Logs in and waits until the map screen has counted this launch. */
    private void logIn(int launches) {
        mDevice = new Device();
        mDevice.start();
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
        mDevice.type("txtUsername", "demo");
        mDevice.type("txtPassword", "demo123");
        mDevice.click("btnLogin");
        // Polls up to 150 times at 0.1 s, about 15 s in all. Waiting on the counter rather than on
        // the screen makes sure the launch has been counted before the prompt checks. If the
        // counter never matches, the `assertEquals` below fails and shows the real count.
        for (int i = 0; i < 150 && rate().getInt("launchTimes", 0) != launches; i++) mDevice.waitFor(0.1);
        // The failure message is the device's visible texts, so a failed login shows which screen
        // was reached.
        assertTrue(mDevice.texts(), mDevice.top() instanceof MainActivity);
        assertEquals(launches, rate().getInt("launchTimes", 0));
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        // The tile test restarts the backend at its end, so there is always a running backend to
        // stop here.
        mBackend.stop();
    }

    private SharedPreferences rate() {
        // The same preferences file the tests seed and read, with the keys "launchTimes",
        // "installDate" and "optOut".
        return mApp.getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    @Test
    public void mapTypeZeroTilesComeFromTheServerThenFromTheCache() throws Exception {
        logIn(1);
        // On the first launch no rate prompt may appear.
        assertNull(mDevice.findByText(mApp.getString(R.string.rateThisAppTitle)));
        // The cast holds only while the main map runs on `HuaweiMapApi`.
        HMSCachingUrlTileProvider tiles = ((HuaweiMapApi) Repository.instance().getMainMap().getMap()).getTileProvider();
        assertEquals(0, tiles.getMapType());
        Tile first = tiles.getTile(1201, 770, 11);
        assertNotSame(TileProvider.NO_TILE, first);
        assertTrue(tiles.getTile(1201, 770, 16).data.length > 0);

        // With the world and the backend both stopped, any tile returned next can only come from
        // the cache.
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
        // The cached zoom-11 tile must have exactly the same bytes as the one fetched online.
        assertArrayEquals(first.data, tiles.getTile(1201, 770, 11).data);
        // From zoom 16 on nothing is cached.
        assertSame(TileProvider.NO_TILE, tiles.getTile(1201, 770, 16));
        mBackend.start(0, 0);
    }

    @Test
    public void ratePromptOnTheFifthLaunchAndRemindLaterCountsAgain() {
        // Seeding 4 makes this login the fifth launch.
        rate().edit().putInt("launchTimes", 4).commit();
        logIn(5);
        assertTrue(mDevice.waitForText(mApp.getString(R.string.rateThisAppTitle), 2));
        mDevice.choose(mApp.getString(R.string.rateThisAppRemindMeLaterText));
        // The default of -1 tells a missing key apart from a counter that "remind later" has reset
        // to 0.
        assertEquals(0, rate().getInt("launchTimes", -1));
    }

    @Test
    public void ratePromptAfterThreeDaysAndRateNowOpensTheStore() {
        // The install date is set three days back, so the prompt is due even though this is the
        // first launch.
        rate().edit().putLong("installDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        logIn(1);
        assertTrue(mDevice.waitForText(mApp.getString(R.string.rateThisAppTitle), 2));
        mDevice.choose(mApp.getString(R.string.rateThisAppYesText));
        // The last intent sent outside the app must be the market link for this app's package.
        assertEquals("appmarket://details?id=" + mApp.getPackageName(),
                mDevice.outsideIntents.get(mDevice.outsideIntents.size() - 1).getDataString());
        assertTrue(rate().getBoolean("optOut", false));
    }
}
