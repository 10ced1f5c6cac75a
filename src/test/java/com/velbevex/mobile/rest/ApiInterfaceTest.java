/*
 * Runs the app's Retrofit ApiInterface calls against a local Backend started before each test and
 * stopped after it. configuredApi first asks for the server settings at the backend's own address,
 * then repoints ApiClient at the API address those settings name. await enqueues a call and pumps
 * the paused main looper until the callback fires. The tests then check a login, the device and
 * group lists fetched with a session, and the error codes for a wrong password and an unknown
 * session.
 */
package com.velbevex.mobile.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velbevex.backend.Backend;
import com.velbevex.mobile.models.serverresponses.ServerSettings;
import com.velbevex.mobile.models.serverresponses.authentication.AuthenticationResponse;
import com.velbevex.mobile.models.serverresponses.devices.DevicesResponse;
import com.velbevex.mobile.models.serverresponses.groups.Group;
import com.velbevex.mobile.models.serverresponses.groups.GroupResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's Retrofit calls against the backend stand-in: configuration, login, devices, groups.
 * A plain Application keeps the app's start-up out of these calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ApiInterfaceTest {
    private Backend mBackend;

    @Before
    public void startBackend() throws Exception {
        mBackend = new Backend(Backend.DEFAULT_DATA);
        mBackend.start(0, 0);
    }

    @After
    public void stopBackend() {
        mBackend.stop();
    }

    /**
     * Enqueues the call as Repository does and runs the main looper until its callback has run
     * there.
     */
    private static <T> T await(Call<T> call) throws InterruptedException {
        // Both slots start null and the wait ends when either is set, so a reply whose body is
        // null runs to the deadline and is returned as null.
        AtomicReference<T> body = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // Under PAUSED looper mode the callback only runs when the loop below idles the
                // main looper, and this check holds it to the main looper's thread.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                body.set(response.body());
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                failure.set(t);
            }
        });
        // Ten-second deadline; each round idles the main looper so posted callbacks run, then
        // sleeps 5 ms so the request can progress.
        long deadline = System.currentTimeMillis() + 10000;
        while (body.get() == null && failure.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A transport failure fails the test here, while an HTTP error reply goes to onResponse
        // with a null body and is returned as null rather than failing.
        assertNull(failure.get());
        return body.get();
    }

    private ApiInterface configuredApi() throws InterruptedException {
        // The first call goes to the backend's root address; the settings it returns carry the
        // address every later call uses.
        ApiClient.updateBaseUrl("http://127.0.0.1:" + mBackend.getPort());
        ServerSettings settings = await(ApiClient.getClient().create(ApiInterface.class).getServerSettings("demo", 1L));
        ApiClient.updateBaseUrl(settings.getApiAddress());
        return ApiClient.getClient().create(ApiInterface.class);
    }

    @Test
    public void loginThenDevicesAndGroups() throws Exception {
        ApiInterface api = configuredApi();
        Call<AuthenticationResponse> loginCall = api.getLogin("demo", "demo123", "android", "arventomobile", null, "en", "1");
        // The password travels in the request's body, where no log of addresses records it.
        assertFalse(loginCall.request().url().toString().contains("demo123"));
        AuthenticationResponse login = await(loginCall);
        assertNull(login.getError());
        assertEquals(Integer.valueOf(1), login.result.userRights.trackVehicles);
        assertNotNull(login.result.programSetting.getTrackingPrefence());
        // Later calls take the session as the prefix "sid " plus the login's session id; the
        // second test shows that an unknown one is refused with code -1102.
        String session = "sid " + login.result.sessionId;

        DevicesResponse devices = await(api.getDevices(session));
        assertNull(devices.getError());
        // Five devices come back for demo from DEFAULT_DATA; entries are read by key, so
        // LastPackages is fetched straight from the raw reply.
        assertEquals(5, devices.data.size());
        assertNotNull(devices.data.get(0).get("LastPackages"));

        ArrayList<Group> groups = await(api.getGroups(session)).getData();
        // The group tree is linked both ways: the first child of the first root has id 3 and
        // points back to that very root object.
        Group nightShift = groups.get(0).getChildren().get(0);
        assertEquals(3, nightShift.getId());
        assertSame(groups.get(0), nightShift.getParent());
    }

    @Test
    public void wrongPasswordAndUnknownSessionCarryTheirErrorCodes() throws Exception {
        ApiInterface api = configuredApi();
        // A wrong password still yields a normal reply, with the failure carried in its error
        // object as code -1001.
        assertEquals(-1001, await(api.getLogin("demo", "nope", "android", "arventomobile", null, "en", "1")).getError().getCode());
        GroupResponse groups = await(api.getGroups("sid unknown"));
        // With an unknown session the data list is null and only the error object is filled, with
        // code -1102.
        assertNull(groups.getData());
        assertEquals(-1102, groups.getError().getCode());
    }
}
