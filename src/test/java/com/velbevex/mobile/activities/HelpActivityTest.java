/*
 * Logs in through the full app against a local Backend and opens Help from the Others menu. It
 * then checks the pager's two pages, where only a tap on the last page returns to MainActivity.
 * The @After hook shuts down the shared world and the backend this test started.
 */
package com.velbevex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.world.VelbevexWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Help's pages: two images in a pager, and a tap on the last one closes Help.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private Backend mBackend;

    /**
     * The world is stopped before the backend, so no stream is still talking to a server that is
     * already gone.
     */
    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    @Test
    public void helpPagesCloseFromTheLastOne() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
        Device device = new Device();
        device.start();
        device.click("btn_preferences");
        device.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        device.click("btnSaveServerAddress");
        device.type("txtUsername", "demo");
        device.type("txtPassword", "demo123");
        device.click("btnLogin");
        // Polls for up to 10 s (100 × 0.1 s) while the login completes and MainActivity becomes
        // the top activity.
        for (int i = 0; i < 100 && !(device.top() instanceof MainActivity); i++) device.waitFor(0.1);
        device.choose(device.top().getString(R.string.menuBarOthers));
        device.choose(device.top().getString(R.string.menuBarHelp));

        ViewPager pager = (ViewPager) device.view("help_view_pager");
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping the first page must leave Help open. Only the last page closes it.
        pager.getChildAt(0).performClick();
        device.settle();
        assertTrue(device.top() instanceof HelpActivity);
        // Passing false jumps straight to page 1 with no scroll animation to wait for.
        pager.setCurrentItem(1, false);
        device.settle();
        // The pager's children need not follow page order, so every child that has a click
        // listener is tapped instead of picking one by index.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        device.settle();
        assertTrue(device.top() instanceof MainActivity);
    }
}
