package com.velbevex.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the fleet backend's node socket. The app writes raw "GET /arvento?sid&lid&pkt=..."
 * requests on one kept-alive connection and reads comma lines back: ONLN starts the stream (PLOG
 * and C350 of the user's devices, then each position the backend plays), U550 asks for the last
 * packages and ends with SONL, and a short U466 request pushes one device's position. ONLN of the
 * same user under another session ends the older stream with a double-login line.
 */
class NodeServer {
    private final Backend mBackend;
    private final ServerSocket mServer;
    private final List<Stream> mStreams = new CopyOnWriteArrayList<>();

    /**
     * A connection and its session; it gets the played lines once it has sent ONLN.
     */
    private static class Stream {
        final Socket mSocket;
        String mSid = "";
        JsonObject mUser;
        boolean mHeadersSent, mOnline;

        Stream(Socket socket) {
            mSocket = socket;
        }

        synchronized void write(String text) {
            try {
                String headers = mHeadersSent ? "" : "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: keep-alive\r\n\r\n";
                mHeadersSent = true;
                mSocket.getOutputStream().write((headers + text).getBytes(StandardCharsets.UTF_8));
                mSocket.getOutputStream().flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    NodeServer(Backend backend, int port) throws IOException {
        mBackend = backend;
        mServer = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            while (!mServer.isClosed()) {
                try {
                    Stream stream = new Stream(mServer.accept());
                    daemon(() -> serve(stream));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "node-socket");
        thread.setDaemon(true);
        thread.start();
    }

    int getPort() {
        return mServer.getLocalPort();
    }

    void stop() {
        try {
            mServer.close();
        } catch (IOException ignored) {
        }
        mStreams.forEach(Stream::close);
    }

    private void serve(Stream stream) {
        mStreams.add(stream);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream.mSocket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.startsWith("GET ") || line.split(" ").length < 2) continue;
                String target = line.split(" ")[1];
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // the request's headers are not needed
                }
                Map<String, String> q = Backend.parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
                if (!request(stream, q.getOrDefault("sid", ""), q.getOrDefault("pkt", ""))) break;
            }
        } catch (IOException ignored) {
        } finally {
            mStreams.remove(stream);
            stream.close();
        }
    }

    /**
     * Answers one request; false closes the connection.
     */
    private boolean request(Stream stream, String sid, String pkt) {
        JsonObject user = mBackend.mSessions.get(sid);
        StringBuilder lines = new StringBuilder();
        if (pkt.startsWith("U466,")) {
            stream.mHeadersSent = true;
            stream.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            synchronized (mBackend) {
                JsonObject device = user == null ? null : mBackend.visibleDevice(user, pkt.substring(5));
                if (device != null) lines.append(plog(device, mBackend.nearestPlace(device), "MARK", ""));
            }
            for (Stream s : mStreams)
                if (s.mOnline && s.mSid.equals(sid)) s.write(lines.toString());
            return false;
        }
        if (user == null) {
            stream.write(pkt.equals("ONLN") ? "ONLN,NOK\r\n" : "LOGN,NOK\r\n");
            return false;
        }
        stream.mSid = sid;
        stream.mUser = user;
        boolean online = pkt.equals("ONLN");
        if (online) {
            lines.append("ONLN,OK\r\n");
            for (Stream other : mStreams) {
                if (other != stream && other.mOnline && other.mUser == user && !other.mSid.equals(sid)) {
                    other.write("ONLN,NOK,,DBL," + stream.mSocket.getInetAddress().getHostAddress() + "\r\n");
                    other.close();
                }
            }
        }
        if (online || pkt.equals("U550")) {
            synchronized (mBackend) {
                for (JsonObject device : Backend.list(mBackend.visibleDevices(user))) {
                    lines.append(plog(device, mBackend.nearestPlace(device), "MARK", ""));
                    if (online)
                        lines.append("C350,").append(Backend.s(device, "ni")).append(',').append(Backend.s(device, "dat")).append(',').append(state(device)).append("\r\n");
                }
            }
            stream.write(lines.append(online ? "" : "SONL\r\n").toString());
            stream.mOnline |= online;
        }
        return true;
    }

    /**
     * Sends a line to every stream whose user sees the device.
     */
    void send(String node, String line) {
        for (Stream s : mStreams) {
            if (s.mOnline && (!s.mUser.has("nodes") || s.mUser.getAsJsonArray("nodes").contains(new JsonPrimitive(node))))
                s.write(line);
        }
    }

    /**
     * 1 moving, 2 engine off, 3 idling, as the app numbers device states.
     */
    static int state(JsonObject device) {
        return Backend.d(device, "spd") > 0 ? 1 : device.has("ign") && device.get("ign").getAsInt() == 1 ? 3 : 2;
    }

    /**
     * A PLOG line of the device's current position: 60 fields, texts escaped as the app unpacks
     * them, value in field 56 (alarm and sensor values).
     */
    static String plog(JsonObject device, JsonObject place, String type, String value) {
        String[] f = new String[60];
        Arrays.fill(f, "");
        String[] keys = {"ni", null, "dat", "lon", "lat", "spd", "cor"};
        for (int i = 0; i < keys.length; i++)
            f[1 + i] = keys[i] == null ? type : Backend.s(device, keys[i]);
        f[0] = "PLOG";
        f[8] = String.valueOf(Backend.d(device, "odo"));
        f[12] = "8";
        f[13] = device.has("ign") ? Backend.s(device, "ign") : "0";
        String[] address = {"rd", "dt", "vl", "tw", "ct", "cy"};
        for (int i = 0; i < address.length; i++)
            f[19 + i] = place.has(address[i]) ? escape(Backend.s(place, address[i])) : "";
        f[36] = escape(Backend.s(place, "adr"));
        f[53] = device.has("drph") ? escape(Backend.s(device, "drph")) : "";
        f[56] = value;
        f[58] = String.valueOf(state(device));
        f[59] = "0";
        return String.join(",", f) + "\r\n";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\b").replace(",", "\\v").replace("\r\n", "\\r");
    }
}
