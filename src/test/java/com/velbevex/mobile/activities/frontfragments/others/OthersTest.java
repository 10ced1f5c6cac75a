/*
 * Logs in against a fresh Backend and opens the Others menu in setUp, so each test starts from
 * that menu and picks a page by its localized text. The tests check the subscriber and device
 * pages, the suggestion form's e-mail check and send, that the form is kept when the server is
 * down, and the About page's version and time. The helpers wait on texts and toasts in 0.1 s
 * steps, since pages fill after the backend answers.
 */
package com.velbevex.mobile.activities.frontfragments.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import com.velbevex.backend.Backend;
import com.velbevex.device.Device;
import com.velbevex.mobile.R;
import com.velbevex.mobile.activities.MainActivity;
import com.velbevex.world.VelbevexWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Subscription, Suggestions and About from the Others menu, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OthersTest {
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void logIn() throws Exception {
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
        // Waits up to 10 s for MainActivity without asserting; a failed login then shows up as
        // choose's failed wait for the menu text.
        for (int i = 0; i < 100 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        choose(R.string.menuBarOthers);
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    /**
     * Waits up to 10 s for the resource's text to be on screen before choosing it, failing with
     * the screen's texts if it never appears.
     */
    private void choose(int text) {
        assertTrue(mDevice.texts(), mDevice.waitForText(mDevice.top().getString(text), 10));
        mDevice.choose(mDevice.top().getString(text));
    }

    /** Picks a spinner's entry. */
    private void pick(int text) {
        mDevice.choose(mDevice.top().getString(text));
    }

    /**
     * Calls equals on the expected String, so a null toast simply keeps the loop waiting, for up
     * to 100 × 0.1 s = 10 s.
     */
    private void awaitToast(int text) {
        String expected = mDevice.top().getString(text);
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) mDevice.waitFor(0.1);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriptionShowsTheSubscriberAndTheDevices() {
        choose(R.string.menuBarSubscriberInfo);
        assertTrue(mDevice.waitForText("Harbour Logistics Ltd", 10));
        assertTrue(mDevice.waitForText("1 Quay Street, Old Port", 1));
        choose(R.string.menuBarDevices);
        assertTrue(mDevice.texts(), mDevice.waitForText("34 HL 101 (N1001)", 10));
        // The device line must be followed by a dd.MM.yyyy HH:mm:ss stamp; (?s) lets .* cross line
        // breaks, so the line can sit anywhere in the screen's texts.
        assertTrue(mDevice.texts(), mDevice.texts().matches("(?s).*AT-500 - \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d\n.*"));
    }

    @Test
    public void suggestionIsSentOnlyWithAValidEmail() {
        choose(R.string.menuBarSuggestions);
        pick(R.string.suggestionsPageNewFeature);
        // The selected item is compared with the resource id itself, so the spinner's items are
        // the Integer ids.
        assertEquals(R.string.suggestionsPageNewFeature, ((Spinner) mDevice.view("suggestions_title_spinner")).getSelectedItem());
        mDevice.type("suggestions_subject_edittext", "Fuel chart");
        mDevice.type("suggestions_description_edittext", "Show fuel over a week.");
        // An address with no dot after the @ is refused first; the send succeeds once a domain is
        // added.
        mDevice.type("suggestions_email_edittext", "fleet@harbour");
        mDevice.type("suggestions_phone_edittext", "+90 212 555 0100");
        mDevice.click("suggestions_send_button");
        awaitToast(R.string.errorValidEmail);
        mDevice.type("suggestions_email_edittext", "fleet@harbour.example");
        mDevice.click("suggestions_send_button");
        awaitToast(R.string.suggestionsSentSuccessfully);
    }

    @Test
    public void suggestionToAnUnreachableServerKeepsTheForm() {
        choose(R.string.menuBarSuggestions);
        pick(R.string.suggestionsPageNewFeature);
        mDevice.type("suggestions_subject_edittext", "Fuel chart");
        mDevice.type("suggestions_description_edittext", "Show fuel over a week.");
        mDevice.type("suggestions_email_edittext", "fleet@harbour.example");
        mDevice.type("suggestions_phone_edittext", "+90 212 555 0100");
        // Stopping the backend before sending makes the request fail; two seconds later, the typed
        // subject must still be on screen.
        mBackend.stop();
        mDevice.click("suggestions_send_button");
        mDevice.waitFor(2);
        assertNotNull(mDevice.findByText("Fuel chart"));
    }

    @Test
    public void aboutShowsTheVersionAndTheUpdateTime() throws Exception {
        choose(R.string.menuBarAbout);
        String version = mDevice.top().getPackageManager().getPackageInfo(mDevice.top().getPackageName(), 0).versionName;
        assertEquals(version, ((TextView) mDevice.view("about_version_number_text")).getText().toString());
        // The last update time must read as HH:mm, two spaces, then yyyy/MM/dd.
        assertTrue(((TextView) mDevice.view("about_last_update_text")).getText().toString().matches("\\d\\d:\\d\\d  \\d{4}/\\d\\d/\\d\\d"));
    }
}
