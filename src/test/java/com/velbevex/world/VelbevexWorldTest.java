/*
 * Drives the VelbevexWorld singleton through its settings, a device list and a local ServerSocket
 * acting as the node socket. The first test builds one device from a REST-style JSON object
 * through DeviceParser and starts the world. It checks the ONLN request line, then plays two PLOG
 * lines and a C350 line back, checking the listener events and the device's new position. The
 * second test drops the connection and stops the world during its reconnect wait, then checks that
 * no new connection arrives. Both tests share the singleton and its settings, so each sets the
 * context, calls init and sets its session first.
 */
package com.velbevex.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velbevex.parsers.DeviceParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The live-data core as the app drives it: a device from the REST devices reply, the node socket's
 * ONLN request, and the PLOG, C350 and alarm lines that change the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
// The connection count in ONLN requests carries over from test to test, so the order is fixed.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VelbevexWorldTest {

    @Test
    public void socketLinesUpdateTheDeviceAndReachListeners() throws Exception {
        VelbevexWorld world = VelbevexWorld.getInstance();
        // mSettings is the world's own settings object, so what is set here is what start uses;
        // both tests set the context before calling init.
        VelbevexWorldSettings settings = world.mSettings;
        settings.setContext(RuntimeEnvironment.getApplication());
        world.init();
        settings.setSessionId("S1");
        // With the plate preference the label seen by listeners starts with the plate, as the
        // expected strings below show.
        settings.setTrackingPreference(ArvDevice.TrackingPreferencePlate);
        settings.clearLabels();
        settings.addLabel("122");

        // Today's time in the yyyyMMddHHmmss form that the JSON dat field and the socket lines
        // both carry.
        String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        JsonObject rest = new JsonObject();
        rest.addProperty("ni", "N1001");
        rest.addProperty("l", "34 ABC 01");
        rest.addProperty("dm", "AT-X1");
        rest.addProperty("dat", now);
        rest.addProperty("lat", 41.0);
        rest.addProperty("lon", 29.0);
        rest.addProperty("ste", 2);
        rest.add("LastPackages", new JsonArray());
        ArrayList<JsonObject> devices = new ArrayList<>();
        devices.add(rest);
        // DeviceParser delivers its map through the callback it is given; the one-slot queue lets
        // the test wait up to 10 s for it, and poll returns null if nothing came.
        BlockingQueue<Map<String, ArvDevice>> parsed = new ArrayBlockingQueue<>(1);
        new DeviceParser(devices, settings, false, parsed::add);
        world.setParsedDevices(parsed.poll(10, TimeUnit.SECONDS));
        // Kept so its coordinates can be checked after the socket lines have updated this same
        // object.
        ArvDevice device = world.getDeviceByNode("N1001");

        // Port 0 lets the system choose a free port; the server has a backlog of 1 and listens on
        // loopback only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BlockingQueue<String> requests = new ArrayBlockingQueue<>(1);
            CountDownLatch done = new CountDownLatch(1);
            // The server thread reads one request line, writes all three lines at once, and keeps
            // the socket open until done is counted down, so the stream stays open while the
            // asserts run.
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    requests.add(in.readLine());
                    OutputStream out = socket.getOutputStream();
                    // Lines end with CRLF, in this order: a C001 PLOG at latitude 41.02, a C350
                    // for N1001 giving state 2, then an SPD+ PLOG at 41.03 with speed 131.
                    out.write((plog("C001", now, "28.98", "41.02", "45.5") + "\r\n"
                            + "C350,N1001," + now + ",2\r\n"
                            + plog("SPD+", now, "28.99", "41.03", "131") + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    done.await(20, TimeUnit.SECONDS);
                } catch (Exception ignored) {
                }
            }).start();
            settings.setSocketAddress("127.0.0.1");
            settings.setSocketPort(server.getLocalPort());

            CopyOnWriteArrayList<String> seen = new CopyOnWriteArrayList<>();
            // The three lines give four events; the one at index 2 is not checked below.
            CountDownLatch events = new CountDownLatch(4);
            world.addListener(new IVelbevexWorldListener() {
                @Override public void onStateChange(ArvWorldState state) { }
                @Override public void onDeviceChanged(ArvDevice d) {
                    // Each event becomes one string of node, state, latitude and label, so the
                    // order of seen is the order of delivery.
                    seen.add(d.getNodeId() + " " + d.getState() + " " + d.latitude + " " + d.getLabel());
                    events.countDown();
                }
                @Override public void onAlarmReceived(ArvAlarm alarm) {
                    seen.add("alarm " + alarm.getLastPackage() + " " + alarm.speed);
                    events.countDown();
                }
                @Override public void onDoubleLogin(String message) { }
                @Override public void onConnectionClosed() { }
            });
            world.start();
            try {
                String request = requests.poll(10, TimeUnit.SECONDS);
                // occ=1 holds because this test runs first, which the name order fixes.
                assertTrue(request, request.startsWith("GET /arvento?sid=S1&") && request.contains("pkt=ONLN&occ=1"));
                assertTrue(seen.toString(), events.await(10, TimeUnit.SECONDS));
            } finally {
                // The world is stopped before the server thread is released, so done lets that
                // thread close its socket only afterwards.
                world.stop();
                done.countDown();
            }
            assertEquals(ArvWorldState.STOPPED, world.getState());
            // The C001 PLOG sets state 1 and latitude 41.02; the label is the plate, a CRLF and
            // the speed line.
            assertEquals("N1001 1 41.02 34 ABC 01\r\nSpeed: 45.5 km/h", seen.get(0));
            // After the C350 line the state becomes 2, while position and label stay as the first
            // PLOG left them.
            assertEquals("N1001 2 41.02 34 ABC 01\r\nSpeed: 45.5 km/h", seen.get(1));
            // The SPD+ PLOG also reaches onAlarmReceived, with its package code and the speed
            // parsed to a double.
            assertEquals("alarm SPD+ 131.0", seen.get(3));
            // The device taken before start now holds the SPD+ line's position: field 5 gives
            // latitude and field 4 longitude.
            assertEquals(41.03, device.latitude, 1e-9);
            assertEquals(28.99, device.longitude, 1e-9);
        }
    }

    @Test
    public void stoppedWhileWaitingToReconnectTheWorldStaysStopped() throws Exception {
        VelbevexWorld world = VelbevexWorld.getInstance();
        VelbevexWorldSettings settings = world.mSettings;
        settings.setContext(RuntimeEnvironment.getApplication());
        world.init();
        settings.setSessionId("S1");
        // Backlog 5 and a 10 s accept timeout: the first accept must see the world's connection,
        // or the test fails with a timeout.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(10000);
            settings.setSocketAddress("127.0.0.1");
            settings.setSocketPort(server.getLocalPort());
            world.start();
            try (Socket socket = server.accept()) {
                // Reads the request line and closes the socket, ending the stream from the server
                // side.
                new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            }
            // The server dropped the stream; the user leaves during the 5 s wait before reconnecting.
            Thread.sleep(500);
            // stop lands 500 ms after the drop, well inside the reconnect wait.
            world.stop();
            // Eight seconds outlasts the 5 s wait, so a world that kept going after stop would
            // connect within this window.
            server.setSoTimeout(8000);
            try (Socket again = server.accept()) {
                // Reaching this line means a second connection arrived after stop.
                fail("connected again after stop");
            } catch (SocketTimeoutException expected) {
            }
            assertEquals(ArvWorldState.STOPPED, world.getState());
        }
    }

    /**
     * A PLOG line of 60 fields: satellites 7, ignition on.
     */
    private static String plog(String lpck, String date, String lon, String lat, String speed) {
        // All 60 fields start empty, so join yields 59 commas and the unset positions come out
        // blank.
        String[] f = new String[60];
        java.util.Arrays.fill(f, "");
        // Fields 2 to 6 hold the package code, date, longitude, latitude and speed, in the order
        // of plog's parameters.
        f[0] = "PLOG"; f[1] = "N1001"; f[2] = lpck; f[3] = date; f[4] = lon; f[5] = lat; f[6] = speed;
        // Fields 7, 8, 19 and 23 carry fixed values that none of the assertions read.
        f[7] = "90"; f[8] = "12345.6"; f[12] = "7"; f[13] = "1"; f[19] = "Main St"; f[23] = "City";
        f[59] = "0";
        return String.join(",", f);
    }
}
