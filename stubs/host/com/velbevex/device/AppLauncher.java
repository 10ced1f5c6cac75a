package com.velbevex.device;

import com.velbevex.backend.Backend;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Stand-in for the phone, from the command line: starts the fleet backend stand-in (port
 * BACKEND_PORT, default 18480), then the app under Robolectric as Android would, and reads
 * commands from standard input, one a line:
 * <pre>
 *   type ID TEXT    type TEXT into the view with id ID      click ID      tap that view
 *   choose TEXT     click the entry, row or button showing TEXT, scrolling a list to it
 *   tap LAT LON     tap the shown map at that place         longpress LAT LON   press it long
 *   start           start the launcher activity again, as its icon does
 *   back            the back key                            wait N        let N seconds pass
 *   screen [NAME]   print the visible texts, save target/screenshots/NAME.png
 *   quit
 * </pre>
 * Not named *Test, so surefire does not run it. Start: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        String env = System.getenv("BACKEND_PORT");
        int port = env != null ? Integer.parseInt(env) : 18480;
        Backend backend = new Backend(Backend.DEFAULT_DATA);
        backend.start(port, port + 1);
        System.out.println("Fleet backend stand-in on http://127.0.0.1:" + port + " (server address for the login screen's settings)");
        Device device = new Device();
        device.start();
        System.out.println(device.texts());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        int shots = 0;
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] words = line.split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "type":
                        device.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "click":
                        device.click(words[1]);
                        break;
                    case "tap":
                    case "longpress":
                        device.touchMap(Double.parseDouble(words[1]), Double.parseDouble(words[2]), words[0].equals("longpress"));
                        break;
                    case "start":
                        device.start();
                        break;
                    case "choose":
                        device.choose(line.substring(line.indexOf(' ') + 1));
                        break;
                    case "back":
                        device.back();
                        break;
                    case "wait":
                        device.waitFor(Double.parseDouble(words[1]));
                        break;
                    case "screen":
                        device.waitFor(0.2);
                        System.out.print(device.texts());
                        System.out.println("saved " + device.screenshot(words.length > 1 ? words[1] : "screen-" + ++shots));
                        break;
                    case "quit":
                        return;
                    default:
                        System.out.println("? type ID TEXT | click ID | choose TEXT | tap LAT LON | longpress LAT LON | start | back | wait N | screen [NAME] | quit");
                }
                System.out.println("ok " + line);
            } catch (RuntimeException e) {
                System.out.println("failed " + line + ": " + e);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(AppLauncher.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        // Robolectric's main thread is not a daemon thread: end the JVM here.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
