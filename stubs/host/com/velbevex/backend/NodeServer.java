package com.velbevex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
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
 * packages and ends with SONL, and a short U466 request pushes one device's position. A second
 * ONLN of the same user under another session ends the first stream with a double-login line.
 */
class NodeServer {
    private static final String HEADERS = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: keep-alive\r\n\r\n";

    private final Backend mBackend;
    private final ServerSocket mServer;
    private final List<Stream> mStreams = new CopyOnWriteArrayList<>();

    /**
     * An open connection of a session; it receives lines once ONLN has been asked.
     */
    private static class Stream {
        final Socket mSocket;
        String mSid;
        JsonObject mUser;
        boolean mHeadersSent, mOnline;

        Stream(Socket socket) {
            mSocket = socket;
        }

        synchronized void write(String text) {
            try {
                if (!mHeadersSent) {
                    mHeadersSent = true;
                    text = HEADERS + text;
                }
                OutputStream out = mSocket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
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
        Thread acceptor = new Thread(this::accept, "node-accept");
        acceptor.setDaemon(true);
        acceptor.start();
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

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                Thread reader = new Thread(() -> serve(new Stream(socket)), "node-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Stream stream) {
        mStreams.add(stream);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream.mSocket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (!line.startsWith("GET ")) continue;
                String target = line.split(" ")[1];
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // request headers are not needed
                }
                Map<String, String> query = Backend.parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
                if (!request(stream, query.getOrDefault("sid", ""), query.getOrDefault("pkt", ""))) break;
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
        if (pkt.startsWith("U466,")) {
            stream.mHeadersSent = true;
            stream.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
            JsonObject device;
            synchronized (mBackend) {
                device = user == null ? null : mBackend.visibleDevice(user, pkt.substring(5));
            }
            if (device != null) {
                for (Stream s : mStreams) {
                    if (s.mOnline && sid.equals(s.mSid)) s.write(plog(device, mBackend.nearestPlace(device), "MARK", ""));
                }
            }
            return false;
        }
        if (user == null) {
            stream.write(pkt.equals("ONLN") ? "ONLN,NOK\r\n" : "LOGN,NOK\r\n");
            return false;
        }
        stream.mSid = sid;
        stream.mUser = user;
        if (pkt.equals("ONLN")) {
            for (Stream other : mStreams) {
                if (other != stream && other.mOnline && other.mUser == user && !sid.equals(other.mSid)) {
                    other.write("ONLN,NOK,,DBL," + stream.mSocket.getInetAddress().getHostAddress() + "\r\n");
                    other.close();
                }
            }
            StringBuilder lines = new StringBuilder("ONLN,OK\r\n");
            synchronized (mBackend) {
                for (JsonElement d : mBackend.visibleDevices(user)) {
                    JsonObject device = d.getAsJsonObject();
                    lines.append(plog(device, mBackend.nearestPlace(device), "MARK", ""));
                    lines.append("C350,").append(device.get("ni").getAsString()).append(',')
                            .append(device.get("dat").getAsString()).append(',').append(state(device)).append("\r\n");
                }
            }
            stream.write(lines.toString());
            stream.mOnline = true;
        } else if (pkt.equals("U550")) {
            StringBuilder lines = new StringBuilder();
            synchronized (mBackend) {
                for (JsonElement d : mBackend.visibleDevices(user))
                    lines.append(plog(d.getAsJsonObject(), mBackend.nearestPlace(d.getAsJsonObject()), "MARK", ""));
            }
            stream.write(lines.append("SONL\r\n").toString());
        }
        return true;
    }

    /**
     * Sends a line to every open stream whose user sees the device.
     */
    void send(String node, String line) {
        for (Stream s : mStreams) {
            if (s.mOnline && (!s.mUser.has("nodes") || s.mUser.getAsJsonArray("nodes").contains(new JsonPrimitive(node))))
                s.write(line);
        }
    }

    /**
     * 1 moving, 2 engine off, 3 idling: the device states the app shows.
     */
    static int state(JsonObject device) {
        return device.get("spd").getAsDouble() > 0 ? 1 : device.has("ign") && device.get("ign").getAsInt() == 1 ? 3 : 2;
    }

    /**
     * A PLOG line of the device's current position: 60 fields, texts escaped as the app unpacks
     * them; value goes to field 56 (alarm and sensor values).
     */
    static String plog(JsonObject device, JsonObject place, String type, String value) {
        String[] f = new String[60];
        Arrays.fill(f, "");
        f[0] = "PLOG";
        f[1] = device.get("ni").getAsString();
        f[2] = type;
        f[3] = device.get("dat").getAsString();
        f[4] = device.get("lon").getAsString();
        f[5] = device.get("lat").getAsString();
        f[6] = device.get("spd").getAsString();
        f[7] = device.get("cor").getAsString();
        f[8] = String.valueOf(Math.round(device.get("odo").getAsDouble() * 10) / 10.0);
        f[12] = "8";
        f[13] = device.has("ign") ? device.get("ign").getAsString() : "0";
        String[] address = {"rd", "dt", "vl", "tw", "ct", "cy"};
        for (int i = 0; i < address.length; i++)
            f[19 + i] = place.has(address[i]) ? escape(place.get(address[i]).getAsString()) : "";
        f[36] = escape(place.get("adr").getAsString());
        f[56] = value;
        f[58] = String.valueOf(state(device));
        f[59] = "0";
        return String.join(",", f) + "\r\n";
    }

    private static String escape(String text) {
        return text.replace("\\", "\\b").replace(",", "\\v").replace("\r\n", "\\r");
    }
}
