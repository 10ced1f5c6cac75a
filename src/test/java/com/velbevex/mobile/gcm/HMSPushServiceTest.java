/*
 * Follows a push token from the app's start to the backend and then into the HMS push service. The
 * Robolectric application's start is expected to store a token in LocalDBManager; the test waits
 * for it and compares it with the token HmsInstanceId hands out. It then logs in as demo and
 * checks that the backend recorded that same token for the user. Finally it resolves the
 * messaging-event service from the manifest, feeds it new tokens and a message, and checks the
 * stored token and the log.
 */
package com.velbevex.mobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.repositories.LocalDBManager;
import com.velbevex.world.VelbevexWorld;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Push on an HMS device: the app's start switches the push kit on and stores its token, the next
 * login sends it, and the push service found through the manifest takes new tokens and messages.
 */
@RunWith(RobolectricTestRunner.class)
public class HMSPushServiceTest {

    @Test
    public void tokenFromTheAppStartGoesWithLoginAndTheServiceTakesNewOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalDBManager db = new LocalDBManager(app);
        // The token may not be stored yet when the test begins, so this polls up to 50 times at
        // 100 ms, about five seconds, before comparing.
        for (int i = 0; i < 50 && db.getPushRegistrationId() == null; i++) Thread.sleep(100);
        String token = HmsInstanceId.getInstance(app).getToken(null, "HCM");
        assertEquals(token, db.getPushRegistrationId());

        Backend backend = new Backend(Backend.DEFAULT_DATA);
        backend.start(0, 0);
        try {
            Device device = new Device();
            device.start();
            device.click("btn_preferences");
            device.type("txtServerAddress", "http://127.0.0.1:" + backend.getPort());
            device.click("btnSaveServerAddress");
            device.type("txtUsername", "demo");
            device.type("txtPassword", "demo123");
            device.click("btnLogin");
            // Up to 150 rounds of 0.1 s, about fifteen seconds, for the login to land on
            // MainActivity.
            for (int i = 0; i < 150 && !(device.top() instanceof MainActivity); i++) device.waitFor(0.1);
            assertTrue(device.texts(), device.top() instanceof MainActivity);
            // pushTokens maps a user name to the token that user's login carried, so this proves
            // the stored token went out with the login.
            assertEquals(token, backend.pushTokens.get("demo"));
        } finally {
            // Runs in finally so the world and backend are shut down even when an assertion above
            // fails, leaving nothing running for the service checks below or for later tests.
            VelbevexWorld.getInstance().stop();
            backend.stop();
        }

        Intent event = new Intent("com.huawei.push.action.MESSAGING_EVENT").setPackage(app.getPackageName());
        // The first service in this package answering the HMS messaging action must be
        // HMSPushService, since that lookup is how the push kit reaches it.
        assertEquals(HMSPushService.class.getName(), app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        HMSPushService service = Robolectric.buildService(HMSPushService.class, event).create().get();
        service.onNewToken("renewed");
        // A null token after a real one must not replace it: the assertion below still expects
        // renewed.
        service.onNewToken(null);
        assertEquals("renewed", db.getPushRegistrationId());
        service.onMessageReceived(new RemoteMessage());
        // The arrival of the message is checked through the log line under tag HmsMessageService,
        // read back with ShadowLog.
        assertNotNull(ShadowLog.getLogsForTag("HmsMessageService").stream()
                .filter(l -> l.msg.equals("message received")).findAny().orElse(null));
    }
}
