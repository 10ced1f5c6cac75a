/*
 * Logs in against a fresh Backend and opens the settings menu, then exercises the labels, program
 * settings, alarm settings and password pages. Each save is checked on two sides: the app's side,
 * through VelbevexWorld's settings or the map, and the backend's side, through fetch, which sends
 * a Repository request and returns its JSON body with spaces removed. The password test ends by
 * logging out, then proving the old password is refused and the new one accepted.
 */
package com.velbevex.mobile.activities.frontfragments.others.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velbevex.arventosdk.models.ArvMapObject;
import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.LoginActivity;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.mobile.repositories.Repository;
import com.velbevex.mobile.repositories.WebRequestManagerCallback;
import com.velbevex.mobile.utils.Utils;
import com.velbevex.world.VelbevexWorld;
import com.velbevex.world.VelbevexWorldSettings;

import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The four settings pages from the menu, against the backend stand-in: labels, program settings,
 * alarm push toggles and the password change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void openSettings() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
        mDevice = new Device();
        mDevice.start();
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
        // logIn only types and taps, and awaitMain waits separately, so the password test can
        // reuse logIn where it expects a refusal.
        logIn("demo123");
        awaitMain();
        choose(R.string.menuBarOthers);
        choose(R.string.menuBarSettings);
        // The first page, Labels, shows its groups once the backend's answer has come.
        assertTrue(mDevice.texts(), mDevice.waitForText(mDevice.top().getString(R.string.labelListPageVehicleText), 10));
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    private void logIn(String password) {
        mDevice.type("txtUsername", "demo");
        mDevice.type("txtPassword", password);
        mDevice.click("btnLogin");
    }

    /**
     * Polls up to 10 s, then asserts that MainActivity is on top.
     */
    private void awaitMain() {
        for (int i = 0; i < 100 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        assertTrue(mDevice.top() instanceof MainActivity);
    }

    private void choose(int text) {
        assertTrue(mDevice.texts(), mDevice.waitForText(mDevice.top().getString(text), 10));
        mDevice.choose(mDevice.top().getString(text));
    }

    /** Picks a spinner's entry. */
    private void pick(int text) {
        mDevice.choose(mDevice.top().getString(text));
    }

    private void awaitToast(int text) {
        String expected = mDevice.top().getString(text);
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) mDevice.waitFor(0.1);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** The backend's answer to a Repository call, as the app receives it. */
    private String fetch(Consumer<WebRequestManagerCallback> call) {
        // A one-element array lets the lambda keep the body. The error argument is ignored, and
        // the loop waits up to 10 s for any body to arrive.
        String[] answer = new String[1];
        call.accept((error, body) -> answer[0] = body);
        for (int i = 0; i < 100 && answer[0] == null; i++) mDevice.waitFor(0.1);
        // Spaces are stripped so the contains checks on JSON fragments do not depend on how the
        // backend spaces its output.
        return answer[0].replace(" ", "");
    }

    @Test
    public void tickedLabelsAreSavedAndShownOnTheMap() {
        choose(R.string.labelListPageVehicleText);
        assertTrue(mDevice.waitForText("Plate", 10) && mDevice.waitForText("Speed", 1));
        // Choosing Driver and saving must put label "108" into the world's settings and into the
        // backend's list, marked selected.
        mDevice.choose("Driver");
        mDevice.click("labels_setting_save_button");
        awaitToast(R.string.settingsSaved);
        assertTrue(VelbevexWorld.getInstance().mSettings.getLabels().contains("108"));
        assertTrue(fetch(c -> Repository.instance().getLabels(c)).contains("\"v\":\"108\",\"s\":true"));
        assertTrue(markerTitle().contains("Ada Kaya"));

        // Resetting the toasts makes the next awaitToast wait for the second save's message
        // instead of matching the first.
        ShadowToast.reset();
        choose(R.string.labelListPageVehicleText);
        // Choosing Driver again and saving unticks it, and the driver's name must leave the marker
        // title.
        mDevice.choose("Driver");
        mDevice.click("labels_setting_save_button");
        awaitToast(R.string.settingsSaved);
        assertTrue(markerTitle(), !markerTitle().contains("Ada Kaya"));
    }

    /** The title of N1001's marker on the map. */
    private static String markerTitle() {
        return ((ArvMapObject) VelbevexWorld.getInstance().getDeviceByNode("N1001").getMapObject()).getTitle();
    }

    @Test
    public void programSettingsAreSavedAndAppliedToTheWorld() {
        choose(R.string.settingsPageTitleProgramSettings);
        choose(R.string.programSettingsPageGeneralSettingsText);
        pick(R.string.deviceLabelDriver);
        // The time zone picked here is checked at the end as the id Europe/London in the backend's
        // copy.
        mDevice.choose("(UTC+00:00) London");
        pick(R.string.durationDisplayFormatInMinutes);
        // Back returns to the program settings list before the next subpage is chosen.
        mDevice.back();
        choose(R.string.programSettingsPageMapText);
        pick(R.string.coordinateDisplayFormatDegreesMinutesSeconds);
        pick(R.string.unitTitleMile);
        mDevice.click("programs_setting_map_setting_vehicle_clustering_switch");
        mDevice.back();
        choose(R.string.programSettingsPageTimeText);
        // An empty duration is refused, not sent.
        mDevice.type("programs_setting_duration_first_fault_time_edittext", "");
        mDevice.click("programs_setting_save_button");
        awaitToast(R.string.emptyFieldMessage);
        mDevice.type("programs_setting_duration_first_fault_time_edittext", "5");
        mDevice.click("programs_setting_save_button");
        awaitToast(R.string.settingsSaved);

        // The typed 5 is held as 300, that is 5 × 60. 1.609344, the number of kilometres in a
        // mile, converts to 1, so distances are now in miles. The clustering switch turned on
        // clustering for layer 0.
        VelbevexWorldSettings settings = VelbevexWorld.getInstance().mSettings;
        assertEquals("S", settings.getTrackingPreference());
        assertEquals(300, settings.getCommErrorShortLimit());
        assertEquals(1, settings.getDistanceUnitConverter().getConverted(1.609344), 1e-6);
        assertTrue(Repository.instance().getMainMap().isClusteredForLayer(0));
        // The backend's copy must hold the chosen time zone id and the two display-format codes.
        String saved = fetch(c -> Repository.instance().getProgramSettings(c));
        assertTrue(saved, saved.contains("\"tz\":\"Europe/London\"") && saved.contains("\"ddf\":2") && saved.contains("\"cdf\":1"));
    }

    @Test
    public void alarmPushTogglesAreSaved() {
        choose(R.string.settingsPageTitleAlarmSettings);
        choose(R.string.alarmSettingsPageSpeedText);
        // The alarm's row appears once the backend's list arrives; choosing it and saving leaves
        // the backend with "p":false for SPD+.
        assertTrue(mDevice.waitForText("Speed limit exceeded", 10));
        mDevice.choose("Speed limit exceeded");
        mDevice.click("alarm_setting_save_button");
        awaitToast(R.string.settingsSaved);
        assertTrue(fetch(c -> Repository.instance().getAlarmSettings(c)).contains("\"v\":\"SPD+\",\"p\":false"));
    }

    @Test
    public void passwordChangeRefusesEmptyAndMismatchAndTheNextLoginNeedsTheNewOne() {
        choose(R.string.settingsPageTitlePasswordOperation);
        mDevice.type("change_password_oldusercode_edittext", "demo123");
        mDevice.type("change_password_newusercode_edittext", "fresh456");
        // Saving with the repeat field empty is refused first; then a repeat that differs by one
        // character is refused as a mismatch.
        mDevice.click("change_password_save_button");
        awaitToast(R.string.settingsPagePasswordsFieldsEmpty);
        mDevice.type("change_password_newusercoderepeat_edittext", "fresh457");
        mDevice.click("change_password_save_button");
        awaitToast(R.string.settingsPagePasswordsMismatch);
        mDevice.type("change_password_newusercoderepeat_edittext", "fresh456");
        mDevice.click("change_password_save_button");
        awaitToast(R.string.passwordChanged);
        // The new password is also kept locally, as read back from the local database manager.
        assertEquals("fresh456", Repository.instance().getLocalDBManager().getPassword());

        mDevice.back();
        choose(R.string.menuBarOthers);
        choose(R.string.menuBarLogout);
        choose(R.string.alertBoxOkButton);
        // Waits up to 10 s for LoginActivity after the logout is confirmed.
        for (int i = 0; i < 100 && !(mDevice.top() instanceof LoginActivity); i++) mDevice.waitFor(0.1);
        logIn("demo123");
        // The old password must now be refused with the message Utils gives for code -1001; its
        // dialog is dismissed with OK before the new password is tried.
        assertTrue(mDevice.waitForText(mDevice.top().getString(Utils.getErrorStringResource(-1001)), 10));
        mDevice.choose("OK");
        logIn("fresh456");
        awaitMain();
    }
}
