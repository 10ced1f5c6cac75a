/*
 * Drives the Definitions screens through the app's own UI, from login onward, against a fresh
 * Backend whose address is saved in setUp. Each test logs in through openDefinitions, then walks
 * the device list and the vehicle and driver cards by their visible texts. Results are checked in
 * three places: toasts, view contents, and the device records held by VelbevexWorld. The helpers
 * poll in 0.1 s steps because backend answers arrive asynchronously. Teardown stops the world
 * before the backend, and setUp rebuilds the backend from DEFAULT_DATA, so saves made in one test
 * do not reach the next.
 */
package com.velbevex.mobile.activities.frontfragments.definitions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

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
 * Menu → Definitions from the app's start, against the backend stand-in: the device list and a
 * device's cards, matching a vehicle and a driver, adding and updating vehicles and drivers.
 */
@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {
    private Backend mBackend;
    private Device mDevice;

    @Before
    public void startWithTheServerAddressSet() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        // The address typed below is built from getPort after start, not from the arguments passed
        // here.
        mBackend.start(0, 0);
        mDevice = new Device();
        mDevice.start();
        // Saving the address before any login means every login in the tests targets this test's
        // own backend.
        mDevice.click("btn_preferences");
        mDevice.type("txtServerAddress", "http://127.0.0.1:" + mBackend.getPort());
        mDevice.click("btnSaveServerAddress");
    }

    @After
    public void stop() {
        VelbevexWorld.getInstance().stop();
        mBackend.stop();
    }

    /**
     * Logs in with the given account and opens the Definitions menu item by its localized text.
     * MainActivity is awaited for up to 150 × 0.1 s = 15 s, then one more second passes before the
     * menu is used.
     */
    private void openDefinitions(String username, String password) {
        mDevice.type("txtUsername", username);
        mDevice.type("txtPassword", password);
        mDevice.click("btnLogin");
        for (int i = 0; i < 150 && !(mDevice.top() instanceof MainActivity); i++) mDevice.waitFor(0.1);
        mDevice.waitFor(1);
        mDevice.choose(mDevice.top().getString(R.string.menuBarDefinitions));
    }

    private RecyclerView list(String id) {
        return (RecyclerView) mDevice.view(id);
    }

    /**
     * Picks the entry whose toString equals text. It first waits up to 50 × 0.1 s = 5 s for the
     * spinner to have an adapter, be enabled and hold that entry. The trailing half second gives a
     * spinner that depends on this pick time to be refilled.
     */
    private void select(String spinnerId, String text) {
        Spinner spinner = (Spinner) mDevice.view(spinnerId);
        // A list that follows another spinner's pick is refilled once the backend has answered.
        for (int i = 0; i < 50 && (spinner.getAdapter() == null || !spinner.isEnabled() || position(spinner, text) < 0); i++) mDevice.waitFor(0.1);
        spinner.setSelection(position(spinner, text));
        // Confirms the pick took, which also fails the test if the entry never appeared within the
        // wait.
        assertEquals(text, spinner.getSelectedItem().toString());
        mDevice.waitFor(0.5);
    }

    /**
     * Scans the adapter items in order, comparing each toString with text. Returns -1 when there
     * is no adapter or no match, which is the value select's wait loop keeps polling on.
     */
    private static int position(Spinner spinner, String text) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).toString().equals(text)) return i;
        return -1;
    }

    /**
     * Returns null when no toast has been shown, so the callers' text.equals(toast()) stays
     * null-safe.
     */
    private String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /**
     * Polls up to 5 s for the latest toast to equal text. On failure, the message carries
     * mDevice.texts() to show which screen the flow stopped on.
     */
    private void awaitToast(String text) {
        for (int i = 0; i < 50 && !text.equals(toast()); i++) mDevice.waitFor(0.1);
        assertEquals(mDevice.texts(), text, toast());
    }

    /**
     * String.valueOf turns a missing error into the text "null", so a comparison with a resource
     * string fails as a plain mismatch.
     */
    private String error(String editTextId) {
        return String.valueOf(((EditText) mDevice.view(editTextId)).getError());
    }

    private String text(String editTextId) {
        return ((EditText) mDevice.view(editTextId)).getText().toString();
    }

    /** Logs out and in again and opens the device with this plate, its cards as the backend now has them. */
    private void logInAgainAndOpen(String plate) {
        // Logout goes through the Others menu and a confirm dialog; the loop then waits up to 10 s
        // for MainActivity to leave the top before logging in again.
        mDevice.choose(mDevice.top().getString(R.string.menuBarOthers));
        mDevice.choose(mDevice.top().getString(R.string.menuBarLogout));
        mDevice.choose(mDevice.top().getString(R.string.alertBoxOkButton));
        for (int i = 0; i < 100 && mDevice.top() instanceof MainActivity; i++) mDevice.waitFor(0.1);
        openDefinitions("demo", "demo123");
        mDevice.choose(plate);
    }

    /** The added vehicle's model and fuel type on its card, its chassis and owner in its update form. */
    private void assertAddedVehicleShown() {
        assertTrue(mDevice.texts(), mDevice.findByText("Master") != null && mDevice.findByText("LPG") != null);
        // The update form opened from the card's edit icon is awaited for up to 5 s, until the
        // model text shows, before its fields are read; back then returns to the card for the
        // caller.
        mDevice.click("imageViewEditVehicle");
        assertTrue(mDevice.waitForText("Master", 5));
        assertEquals("VF1MA000", text("editTextChassisNo"));
        assertEquals("Harbour", text("editTextOwner"));
        mDevice.back();
    }

    @Test
    public void deviceListSearchesAndOpensTheDevicesCards() {
        openDefinitions("demo", "demo123");
        // The demo account's default data gives five devices in the list.
        assertEquals(5, list("recyclerViewSearchResult").getAdapter().getItemCount());
        mDevice.click("imageViewSearchAddress");
        mDevice.type("editTextSearch", "bora");
        // The one-second wait lets the filtered list replace the full one before it is counted.
        mDevice.waitFor(1);
        assertEquals(1, list("recyclerViewSearchResult").getAdapter().getItemCount());
        mDevice.choose("34 HL 102");
        mDevice.choose("AT-500");
        mDevice.choose(mDevice.top().getString(R.string.vehicle));
        mDevice.choose(mDevice.top().getString(R.string.commonDriver));
        String texts = mDevice.texts();
        assertTrue(texts, texts.contains("Device details") && texts.contains("34 HL 102") && texts.contains("Bora Demir"));
    }

    @Test
    public void vehicleAndDriverAreMatchedFromTheirLists() {
        openDefinitions("demo", "demo123");
        mDevice.choose("34 HL 101");
        mDevice.choose(mDevice.top().getString(R.string.vehicle));
        // On the vehicle card, choosing the current plate opens the match list, which holds three
        // vehicles in the default data; the search then narrows it to the one containing 103.
        mDevice.choose("34 HL 101");
        mDevice.waitFor(1);
        assertEquals(3, list("recyclerViewMatchList").getAdapter().getItemCount());
        mDevice.type("editTextSearch", "103");
        mDevice.waitFor(1.5);
        assertEquals(1, list("recyclerViewMatchList").getAdapter().getItemCount());
        mDevice.choose("34 HL 103");
        awaitToast("Matched.");
        // The match is checked on the world's record for node N1001, not only on screen.
        assertEquals("34 HL 103", VelbevexWorld.getInstance().getDeviceByNode("N1001").licensePlate);

        mDevice.choose(mDevice.top().getString(R.string.commonDriver));
        // Choosing the current driver's name opens the driver match list, from which the other
        // driver is picked.
        mDevice.choose("Ada Kaya");
        mDevice.waitFor(1);
        mDevice.choose("Bora Demir");
        mDevice.waitFor(1);
        assertEquals("Bora Demir", VelbevexWorld.getInstance().getDeviceByNode("N1001").driver);
        assertEquals("+90 555 010 03", VelbevexWorld.getInstance().getDeviceByNode("N1001").vehicleGSM);
        assertTrue(mDevice.texts(), mDevice.findByText("Bora Demir") != null && mDevice.findByText("34 HL 103") != null);
    }

    /** Opens the vehicle card of 34 HL 101 and fills the new-vehicle form's required fields. */
    private void fillNewVehicle() {
        openDefinitions("demo", "demo123");
        mDevice.choose("34 HL 101");
        mDevice.choose(mDevice.top().getString(R.string.vehicle));
        mDevice.click("imageViewAddVehicle");
        mDevice.type("editTextPlate", "34 HL 106");
        // Order matters: models is picked after brands, so that its list has been refilled for
        // that brand.
        select("spinnerBrands", "Renault");
        select("spinnerModels", "Master");
        select("spinnerFuelType", "LPG");
        select("spinnerYears", "2020");
        select("spinnerVehicleClass", "Van");
    }

    @Test
    public void vehicleIsAddedMatchedThenUpdatedAndAnExistingPlateRefused() {
        fillNewVehicle();
        mDevice.type("editTextChassisNo", "VF1MA000");
        mDevice.type("editTextVehicleGSMNo", "+90 555 030 06");
        mDevice.type("editTextOwner", "Harbour");
        mDevice.type("editTextLoad", "1200");
        mDevice.type("editTextNotes", "spare");
        mDevice.click("buttonSave");
        awaitToast("Vehicle saved.");
        // Choosing the current plate reopens the match list, which now has four vehicles: the
        // three before plus the one just saved.
        mDevice.choose("34 HL 101");
        mDevice.waitFor(1);
        assertEquals(4, list("recyclerViewMatchList").getAdapter().getItemCount());
        mDevice.choose("34 HL 106");
        awaitToast("Matched.");
        assertAddedVehicleShown();
        // Logging out and in again shows the vehicle as the backend returns it, not as it was kept
        // on screen.
        logInAgainAndOpen("34 HL 106");
        mDevice.choose(mDevice.top().getString(R.string.vehicle));
        assertAddedVehicleShown();

        mDevice.click("imageViewEditVehicle");
        Spinner models = (Spinner) mDevice.view("spinnerModels");
        // The model list is filled once the backend has answered for the vehicle's brand.
        for (int i = 0; i < 50 && models.getSelectedItem() == null; i++) mDevice.waitFor(0.1);
        assertEquals("34 HL 106", text("editTextPlate"));
        assertEquals("Master", models.getSelectedItem().toString());
        select("spinnerVehicleClass", "Van");
        // Changing to a plate another vehicle already has is refused with a toast, and the form
        // stays open for the next try.
        mDevice.type("editTextPlate", "34 HL 102");
        mDevice.click("buttonSave");
        awaitToast(mDevice.top().getString(R.string.licensePlateAlreadyExist));
        // With a free plate and a new owner and notes, the save returns to the device details. The
        // owner is then checked on the world's record of N1001, and the notes by reopening the
        // form.
        mDevice.type("editTextPlate", "34 HL 111");
        mDevice.type("editTextOwner", "Quay Ltd");
        mDevice.type("editTextNotes", "quay");
        mDevice.click("buttonSave");
        assertTrue(mDevice.waitForText("Device details", 5));
        assertTrue(mDevice.texts(), mDevice.findByText("34 HL 111") != null);
        assertEquals("Quay Ltd", VelbevexWorld.getInstance().getDeviceByNode("N1001").vehicleOwner);
        mDevice.click("imageViewEditVehicle");
        assertEquals("quay", ((EditText) mDevice.view("editTextNotes")).getText().toString());
    }

    @Test
    public void aVehicleSavedAfterTheSessionEndedShowsAnError() throws Exception {
        fillNewVehicle();
        // The server restarts and no longer knows the session.
        int port = mBackend.getPort(), nodePort = mBackend.getNodePort();
        mBackend.stop();
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(port, nodePort);
        mDevice.click("buttonSave");
        awaitToast(mDevice.top().getString(R.string.commonError));
    }

    @Test
    public void driverIsAddedMatchedThenUpdatedAndBadFieldsRefused() {
        openDefinitions("demo", "demo123");
        mDevice.choose("34 HL 101");
        mDevice.choose(mDevice.top().getString(R.string.commonDriver));
        mDevice.click("imageViewAddDriver");
        // Saving the empty form puts the empty-field error on the full-name field.
        mDevice.click("buttonSave");
        assertEquals(mDevice.top().getString(R.string.emptyFieldMessage), error("editTextFullName"));
        mDevice.type("editTextFullName", "Efe Tan");
        // An address with nothing after the @ is refused with the e-mail error before any save.
        mDevice.type("editTextEmail", "efe@");
        mDevice.click("buttonSave");
        assertEquals(mDevice.top().getString(R.string.errorValidEmail), error("editTextEmail"));
        mDevice.type("editTextEmail", "efe@example.com");
        mDevice.type("editTextCardNo", "C-1005");
        mDevice.type("editTextPhoneNo", "+90 555 020 55");
        mDevice.click("buttonSave");
        awaitToast("Driver saved.");
        // Choosing the current driver opens the match list, where the newly saved driver is
        // picked.
        mDevice.choose("Ada Kaya");
        mDevice.waitFor(1);
        mDevice.choose("Efe Tan");
        awaitToast("Matched.");
        assertTrue(mDevice.texts(), mDevice.findByText("+90 555 020 55") != null);
        logInAgainAndOpen("34 HL 101");
        mDevice.choose(mDevice.top().getString(R.string.commonDriver));
        assertTrue(mDevice.texts(), mDevice.findByText("+90 555 020 55") != null);

        mDevice.click("imageViewEditDriver");
        assertEquals("efe@example.com", text("editTextEmail"));
        // Changing only the phone number and saving returns to the details, where the new number
        // shows.
        mDevice.type("editTextPhoneNo", "+90 555 020 99");
        mDevice.click("buttonSave");
        assertTrue(mDevice.waitForText("Device details", 5));
        assertTrue(mDevice.texts(), mDevice.findByText("+90 555 020 99") != null);
    }

    @Test
    public void withoutAV4AddressDefinitionsBacksOut() {
        // Logging in with the legacy account must end with the API v4 error toast, and without the
        // devices title on screen.
        openDefinitions("legacy", "legacy123");
        assertEquals(mDevice.top().getString(R.string.apiV4Error), toast());
        assertNull(mDevice.findByText(mDevice.top().getString(R.string.devices_title)));
    }
}
