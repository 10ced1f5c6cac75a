/*
 * Checks the NFC card emulation service as Android's NFC stack would meet it, and then its replies
 * before and after a login. The manifest must list it under HostApduService's interface, guarded
 * by the NFC bind permission, with metadata XML naming the AID filter. Each SELECT gets back seven
 * bytes: five from the stored user name, or five 1s when none is stored, followed by two CRC16
 * bytes. Each reply posts a notification whose title differs before and after login. The name is
 * first filled by logging in as driver through the UI, and later set straight through
 * LocalDBManager.
 */
package com.velbevex.mobile.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.nfc.cardemulation.HostApduService;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.repositories.LocalDBManager;
import com.velbevex.world.VelbevexWorld;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card emulation service as the NFC stack reaches it: found through its manifest entry and
 * answering a SELECT with five bytes of the stored user and their CRC16, with a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NFCHostCardEmulationServiceTest {
    /**
     * The same command goes with every call below, so any differences between the replies come
     * from the stored name alone.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x07, (byte) 0xF0, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06};

    @Test
    public void answersWithTheStoredUserOnceLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, NFCHostCardEmulationService.class);
        // The service is found by resolving HostApduService.SERVICE_INTERFACE inside the app's
        // package; the first match must be this component.
        assertEquals(name, app.getPackageManager().queryIntentServices(
                new Intent(HostApduService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0).get(0).serviceInfo.getComponentName());
        ServiceInfo info = app.getPackageManager().getServiceInfo(name, PackageManager.GET_META_DATA);
        // Android only binds a card emulation service that requires this permission.
        assertEquals("android.permission.BIND_NFC_SERVICE", info.permission);
        XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt(HostApduService.SERVICE_META_DATA));
        while (!"aid-filter".equals(xml.getName())) xml.next();
        assertEquals("F0010203040506", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));

        // Before any login: five 1s.
        NFCHostCardEmulationService service = Robolectric.buildService(NFCHostCardEmulationService.class).create().get();
        // The last two bytes are the checksum of the five 1s, computed by the same rule as for a
        // real name.
        assertArrayEquals(new byte[]{1, 1, 1, 1, 1, (byte) 0xD9, (byte) 0xC9}, service.processCommandApdu(SELECT, null));
        // lastNotificationTitle reads notification id 0, so each reply updates the same
        // notification and only the newest title is seen.
        assertEquals("Kart okutmadan önce giriş yapınız.", lastNotificationTitle(app));

        Backend backend = new Backend(Backend.DEFAULT_DATA);
        backend.start(0, 0);
        try {
            Device device = new Device();
            device.start();
            device.click("btn_preferences");
            device.type("txtServerAddress", "http://127.0.0.1:" + backend.getPort());
            device.click("btnSaveServerAddress");
            device.type("txtUsername", "driver");
            device.type("txtPassword", "driver123");
            device.click("btnLogin");
            // Up to 150 rounds of 0.1 s for the login to land on MainActivity.
            for (int i = 0; i < 150 && !(device.top() instanceof MainActivity); i++) device.waitFor(0.1);
            assertTrue(device.texts(), device.top() instanceof MainActivity);
        } finally {
            VelbevexWorld.getInstance().stop();
            backend.stop();
        }
        // A six-letter name is cut to its first five bytes, so driver goes out as d, r, i, v, e.
        assertArrayEquals(new byte[]{'d', 'r', 'i', 'v', 'e', (byte) 0xB5, (byte) 0xCD}, service.processCommandApdu(SELECT, null));
        assertEquals("Kart Okutma Başarılı", lastNotificationTitle(app));
        // Any stored name: the CRC16 of the five bytes sent, high byte first.
        LocalDBManager localDBManager = new LocalDBManager(app);
        localDBManager.setUsername("john1");
        // A name of exactly five letters is sent whole.
        assertArrayEquals(new byte[]{'j', 'o', 'h', 'n', '1', (byte) 0xFF, (byte) 0xDF}, service.processCommandApdu(SELECT, null));
        localDBManager.setUsername("Çağrı");
        // A name with non-ASCII letters is taken as encoded bytes, not characters, so the reply is
        // still five bytes plus two CRC bytes.
        assertArrayEquals(new byte[]{(byte) 0xC3, (byte) 0x87, 0x61, (byte) 0xC4, (byte) 0x9F, 0x44, (byte) 0xEE}, service.processCommandApdu(SELECT, null));
        // Android 12+ (the manifest targets 34) refuses a PendingIntent without a mutability flag.
        assertTrue(shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0).contentIntent).isImmutable());
    }

    private static String lastNotificationTitle(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, the one every reply above updates.
        Notification notification = shadowOf(manager).getNotification(0);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }
}
