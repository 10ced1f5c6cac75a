/*
 * Tests the login screen's checks before any login: the minimum-version gate read from
 * AGConnectConfig, and the prompt shown when notifications are disabled. It also checks what a
 * refused login writes to ShadowLog with and without the HMS availability shadow. Each test starts
 * fresh Device instances through start(). Config and preference changes persist across tests, so
 * @After restores the version minimum to 0 and re-enables the notifications prompt.
 */
package com.velbevex.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.BuildConfig;
import com.velbevex.mobile.R;
import com.velbevex.mobile.crashlog.ArvCrashLogger;
import com.velbevex.mobile.crashlog.HuaweiCrashLogger;
import com.velbevex.mobile.crashlog.NullCrashLogger;
import com.velbevex.mobile.utils.PreferenceManager;
import com.velbevex.world.VelbevexWorld;
import com.huawei.agconnect.remoteconfig.AGConnectConfig;
import com.huawei.agconnect.remoteconfig.ConfigValues;
import com.huawei.hms.api.HuaweiApiAvailability;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

/**
 * What the login screen does before a login: the remote config's version gate, the prompt when
 * notifications are off, and the crash and analytics reports of a refused login, with HMS and
 * with neither service.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {
    /**
     * The Robolectric application is shared by every Device in a test. Strings, the package name
     * and system services all come from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @After
    public void restoreDefaults() {
        setMinimumVersion(0);
        PreferenceManager.getInstance(mApp).setIsShowAgain(true);
    }

    /**
     * Applies a single-key map whose value is a decimal string. For example, code 7 stores "7".
     */
    private static void setMinimumVersion(long code) {
        AGConnectConfig.getInstance().apply(new ConfigValues(Collections.singletonMap("min_app_version_code", String.valueOf(code))));
    }

    /**
     * settle() lets the startup checks show their dialogs before a test looks at the screen.
     */
    private Device start() {
        Device device = new Device();
        device.start();
        device.settle();
        return device;
    }

    @Test
    public void aMinimumAboveTheVersionAsksForTheUpdateOnlyThat() {
        // A minimum one above the build's version code must block login, so the username field
        // stays invisible.
        setMinimumVersion(BuildConfig.VERSION_CODE + 1);
        Device device = start();
        assertTrue(device.waitForText(mApp.getString(R.string.updateRequired), 2));
        assertEquals(View.INVISIBLE, device.view("txtUsername").getVisibility());
        device.choose(mApp.getString(R.string.update));
        // The last intent sent outside the app is the store link. Its URI must carry this package
        // name.
        Intent store = device.outsideIntents.get(device.outsideIntents.size() - 1);
        assertEquals("appmarket://details?id=" + mApp.getPackageName(), store.getDataString());

        // A minimum equal to the version code is not blocking. Only a strictly higher value
        // triggers the gate, so the field is visible again and no update text shows.
        setMinimumVersion(BuildConfig.VERSION_CODE);
        device = start();
        assertEquals(View.VISIBLE, device.view("txtUsername").getVisibility());
        assertNull(device.findByText(mApp.getString(R.string.updateRequired)));
    }

    @Test
    public void notificationsOffPromptUntilDoNotShowAgain() {
        // Notifications are turned off through the Robolectric shadow of NotificationManager, so
        // each start below hits the prompt path.
        shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        String title = mApp.getString(R.string.notificationsNotEnabled);

        Device device = start();
        assertTrue(device.waitForText(title, 2));
        device.choose(mApp.getString(R.string.enableNotifications));
        Intent settings = device.outsideIntents.get(device.outsideIntents.size() - 1);
        // Enable leads to the system's per-app notification settings, addressed by the package
        // extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(mApp.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Choosing Enable did not turn the prompt off, so the next start shows it again.
        device = start();
        assertTrue(device.waitForText(title, 2));
        device.choose(mApp.getString(R.string.later));
        assertEquals(View.VISIBLE, device.view("txtUsername").getVisibility());
        // A minimum raised meanwhile asks for the update when the screen shows again.
        setMinimumVersion(BuildConfig.VERSION_CODE + 1);
        device.click("btn_preferences");
        // Going to preferences and back brings the login screen to the front again, which re-runs
        // the version check.
        device.back();
        assertTrue(device.waitForText(mApp.getString(R.string.updateRequired), 2));
        assertEquals(View.INVISIBLE, device.view("txtUsername").getVisibility());
        // The minimum is reset before the next start, so that start tests only the notifications
        // prompt.
        setMinimumVersion(0);

        device = start();
        assertTrue(device.waitForText(title, 2));
        device.choose(mApp.getString(R.string.doNotShowAgain));

        device = start();
        // After Do not show again, a later start skips the prompt even though notifications are
        // still off.
        assertNull(device.findByText(title));
        assertEquals(View.VISIBLE, device.view("txtUsername").getVisibility());
    }

    /**
     * Drives a wrong-password login against a fresh Backend and waits up to 10 s for the -1001
     * message. The finally block stops the world and backend even when the wait fails. The
     * analytics line is read from ShadowLog afterwards, since logs outlive the backend.
     */
    private void refuseLogin() throws Exception {
        Backend backend = new Backend(Backend.DEFAULT_DATA);
        backend.start(0, 0);
        try {
            Device device = start();
            device.click("btn_preferences");
            device.type("txtServerAddress", "http://127.0.0.1:" + backend.getPort());
            device.click("btnSaveServerAddress");
            device.type("txtUsername", "demo");
            device.type("txtPassword", "wrong");
            device.click("btnLogin");
            assertTrue(device.waitForText(mApp.getString(com.velbevex.mobile.utils.Utils.getErrorStringResource(-1001)), 10));
        } finally {
            VelbevexWorld.getInstance().stop();
            backend.stop();
        }
        assertTrue(logged("Analytics", "Login Error status:-1001"));
    }

    @Test
    public void aRefusedLoginReachesTheCrashLogAndAnalytics() throws Exception {
        refuseLogin();
        assertTrue(ArvCrashLogger.getCrashLogger(mApp) instanceof HuaweiCrashLogger);
        // The crash log must carry both the username as user id and the login error as an
        // exception text.
        assertTrue(logged("AGConnectCrash", "user id: Username: demo"));
        assertTrue(logged("AGConnectCrash", "java.lang.Exception: Login Error status: -1001"));
    }

    /** A phone without HMS Core (and, as always here, without Google Play services). */
    @Implements(HuaweiApiAvailability.class)
    public static class ShadowNoHms {
        /**
         * Returns a fixed 1 for every context. Tests that install this shadow see that result from
         * every availability query.
         */
        @Implementation
        protected int isHuaweiMobileServicesAvailable(Context context) {
            return 1;
        }
    }

    @Test
    @Config(shadows = ShadowNoHms.class)
    public void withNeitherServiceCrashReportsAreDroppedAndNoPushIsOn() throws Exception {
        refuseLogin();
        // With this shadow the crash logger factory picks the null logger, so nothing is logged
        // under the crash or messaging tags.
        assertTrue(ArvCrashLogger.getCrashLogger(mApp) instanceof NullCrashLogger);
        assertTrue(ShadowLog.getLogsForTag("AGConnectCrash").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("HmsMessaging").isEmpty());
    }

    /**
     * True if any message logged under the tag contains the text as a substring, not as an exact
     * line.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }
}
