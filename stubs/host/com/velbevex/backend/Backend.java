package com.velbevex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

/**
 * Stand-in for the fleet backend, which can't be had here: the configuration, v1 REST, v4 REST and
 * report services, map tiles, building images and a plain stand-in of the DVR camera's streams over
 * HTTP, and the node socket (NodeServer). It answers from its data file (users, devices, groups,
 * buildings, places, history, definitions) and from what the app saves while it runs (kept in
 * memory), and plays each device's history track as live positions. Errors carry the codes the app
 * maps in Utils.getErrorStringResource.
 */
public class Backend {
    public static final String DEFAULT_DATA = "stubs/host/backend-data.json";
    static final int WRONG_PASSWORD = -1001, BAD_SESSION = -1102, NO_RIGHT = -1104, NOT_FOUND = -1200,
            EXISTS = -1201, INVALID = -1402, MISSING = -1403;
    private static final Gson GSON = new Gson();
    /** The names the definition lists answer with, for the fields a saved definition names otherwise. */
    private static final Map<String, String> LIST_NAMES = Map.of("LICENSEPLATE", "PLATE", "MODEL", "VEHICLEMODEL", "CHASIS", "SASINUMARASI",
            "OWNER", "SAHIBI", "GSM", "VEHICLEPHONE", "LOAD", "YUK", "NOTES", "NOTLAR", "PHONENUMBER", "PHONE", "ADDRESS", "ADRES",
            "REGISTERYNUMBER", "SICILNO");
    private static final String NO_RIGHT_MESSAGE = "You have no right to do this";

    final JsonObject mData;
    final Map<String, JsonObject> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> mTrackIndex = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private HttpServer mHttp;
    private NodeServer mNode;
    private ScheduledExecutorService mTicker;
    private int mNextId = 1000;
    /** The push token each user's last login carried, by username. */
    public final Map<String, String> pushTokens = new ConcurrentHashMap<>();

    public Backend(String dataPath) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject defaults = mData.getAsJsonObject("defaults");
        for (JsonObject user : list("users")) {
            for (String key : defaults.keySet())
                if (!user.has(key)) user.add(key, defaults.get(key).deepCopy());
        }
        // History points hold minutes before the start, so "today" always has data.
        long start = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> track : mData.getAsJsonObject("history").entrySet()) {
            JsonArray points = new JsonArray();
            for (JsonElement p : track.getValue().getAsJsonArray()) {
                JsonArray a = p.getAsJsonArray();
                points.add(obj("time", start - a.get(0).getAsLong() * 60000, "lat", a.get(1), "lon", a.get(2), "spd", a.get(3),
                        "cor", a.get(4), "lpck", a.get(5), "ign", a.get(6)));
            }
            track.setValue(points);
        }
        for (JsonObject device : list("devices")) {
            device.addProperty("dat", format(start - device.get("ago").getAsLong() * 60000));
            // The state the server holds for the last package: moving or engine off.
            device.addProperty("ste", device.get("spd").getAsDouble() > 0 ? 1 : 2);
            JsonArray lastPackages = new JsonArray();
            lastPackages.add(obj("lpck", "MARK", "dat", s(device, "dat")));
            for (JsonObject p : track(s(device, "ni"))) {
                if (!s(p, "lpck").equals("MARK"))
                    lastPackages.add(obj("lpck", p.get("lpck"), "dat", format(p.get("time").getAsLong()), "lat", p.get("lat"),
                            "lon", p.get("lon"), "spd", p.get("spd"), "adr", s(nearestPlace(p), "adr")));
            }
            device.add("LastPackages", lastPackages);
            // Group names, as the device list carries them.
            List<String> groupNames = new ArrayList<>();
            for (JsonObject g : flatten(mData.getAsJsonArray("groups"), new ArrayList<>()))
                if (("," + s(device, "ngi") + ",").contains("," + s(g, "i") + ",")) groupNames.add(s(g, "n"));
            device.addProperty("ng", String.join(", ", groupNames));
        }
    }

    /**
     * Starts REST and the node socket (0 picks free ports) and plays the tracks every
     * backend.tick milliseconds (default 5000).
     */
    public void start(int port, int nodePort) throws IOException {
        mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mHttp.createContext("/", this::handle);
        mHttp.setExecutor(Executors.newCachedThreadPool());
        mHttp.start();
        mNode = new NodeServer(this, nodePort);
        long tick = Long.getLong("backend.tick", 5000);
        mTicker = Executors.newSingleThreadScheduledExecutor();
        mTicker.scheduleAtFixedRate(this::playTracks, tick, tick, TimeUnit.MILLISECONDS);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    public int getNodePort() {
        return mNode.getPort();
    }

    public void stop() {
        mTicker.shutdownNow();
        mNode.stop();
        mHttp.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonElement answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // A form body (the login's) carries its fields as a query does.
            boolean form = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded");
            if (form) q.putAll(parseQuery(text));
            JsonElement body = text.isEmpty() || form ? new JsonObject() : JsonParser.parseString(text);
            if (path.equals("/velbevex") || path.equals("/tileserver")) {
                String[] pkt = q.getOrDefault("pkt", "").split(",");
                boolean valid = pkt.length >= 5 && pkt[0].equals("U618");
                reply(exchange, valid ? 200 : 400, "image/png", valid ? tile((Integer.parseInt(pkt[3]) + Integer.parseInt(pkt[4])) % 2) : new byte[0]);
                return;
            }
            if (path.startsWith("/images/building/")) {
                reply(exchange, 200, "image/png", buildingImage(path.substring(17).replace(".png", "")));
                return;
            }
            if (path.startsWith("/dvr/")) {
                // The DVR camera of a device serves each channel's stream on /dvr/<serial>/<channel>.
                boolean camera = find(list("devices"), "dvrsn", path.split("/")[2]) != null;
                reply(exchange, camera ? 200 : 404, "audio/wav", camera ? cameraStream() : new byte[0]);
                return;
            }
            synchronized (this) {
                String sid = exchange.getRequestHeaders().getOrDefault("Authorization", List.of("")).get(0).replaceFirst("^sid ", "");
                JsonObject user = mSessions.get(sid);
                if (path.startsWith("/configurationapi/server/")) {
                    answer = serverSettings(find(list("users"), "un", path.substring(25).replace("/", "")));
                } else if (path.equals("/auth/login")) {
                    answer = login(q);
                } else if (path.startsWith("/v4/")) {
                    status = user == null ? 401 : 200;
                    answer = user == null ? v4Error(BAD_SESSION, "session") : v4(path.substring(3), user, body, q);
                } else if (path.equals("/report/web/reportprocess")) {
                    answer = report(user, body.getAsJsonObject());
                } else if (user == null) {
                    answer = error(BAD_SESSION);
                } else if (path.equals("/auth/logout")) {
                    mSessions.remove(sid);
                    answer = new JsonObject();
                } else {
                    answer = v1(exchange.getRequestMethod(), path, user, body, q);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = error(INVALID);
        }
        if (answer == null) {
            reply(exchange, 404, "text/plain", new byte[0]);
        } else {
            reply(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /**
     * Points every address of the app's configuration at this server; a company (user) whose data
     * says "v4": false gets no v4 address.
     */
    private JsonObject serverSettings(JsonObject company) {
        String base = "http://127.0.0.1:" + getPort();
        boolean v4 = company == null || !company.has("v4") || company.get("v4").getAsBoolean();
        return obj("WebAddress", base + "/", "ApiAddress", base + "/", "Api2Address", v4 ? base + "/v4/" : null, "ReportRestAddress", base + "/report",
                "NodeServerAddress", "127.0.0.1", "NodeServerPort", getNodePort(), "MapServerAddress", "127.0.0.1",
                "MapServerPort", getPort(), "MapName", "velbevex19", "MapProtocol", "http");
    }

    private JsonObject login(Map<String, String> q) {
        JsonObject user = find(list("users"), "un", q.get("username"));
        if (user == null || !s(user, "pw").equals(q.get("password")))
            return error(WRONG_PASSWORD);
        String sid = UUID.randomUUID().toString();
        mSessions.put(sid, user);
        if (q.get("pushToken") != null) pushTokens.put(s(user, "un"), q.get("pushToken"));
        JsonObject result = obj("si", sid);
        for (String key : new String[]{"un", "ugi", "ug", "uo", "rght", "pp", "dlp"})
            result.add(key, user.get(key));
        return obj("r", result);
    }

    /**
     * The v1 calls made after login.
     */
    private JsonElement v1(String method, String path, JsonObject user, JsonElement body, Map<String, String> q) {
        boolean post = method.equals("POST");
        switch (path) {
            case "/devices":
                JsonArray devices = visibleDevices(user);
                list(devices).forEach(this::joinDefinitions);
                return has(user, "TRACKVEHICLES") ? obj("d", devices, "tk", devices.size(), "sk", 0, "vse", false) : error(NO_RIGHT);
            case "/groups":
                return has(user, "TRACKVEHICLES") ? obj("d", mData.get("groups")) : error(NO_RIGHT);
            case "/buildings":
                if (post) return saveBuilding(user, body.getAsJsonObject());
                JsonArray buildings = new JsonArray();
                list("buildings").forEach(b -> buildings.add(withImageUrl(b)));
                return obj("d", buildings);
            case "/devices/dailyinfo":
                return dailyInfo(user, q);
            case "/history":
                return history(user, q);
            case "/searcher":
                return search(user, q);
            case "/address/fromPos":
                if (!q.containsKey("lat") || !q.containsKey("lon")) return error(MISSING);
                return obj("r", obj("adr", s(nearestPlace(obj("lat", Double.parseDouble(q.get("lat")), "lon", Double.parseDouble(q.get("lon")))), "adr")));
            case "/preferences/timezone":
                return obj("r", mData.get("timezones"));
            case "/preferences/programs":
                if (post) {
                    if (!has(user, "CHANGEUSEROPTIONS")) return error(NO_RIGHT);
                    if (!body.getAsJsonObject().has("tp") || !"PNSE".contains(s(body.getAsJsonObject(), "tp"))) return error(INVALID);
                    user.add("pp", body);
                }
                return obj("r", user.get("pp"));
            case "/preferences/password":
                JsonObject change = body.getAsJsonObject();
                if (!has(user, "CHANGEPASSWORD")) return error(NO_RIGHT);
                if (!change.has("cp") || !s(change, "cp").equals(s(user, "pw"))) return error(WRONG_PASSWORD);
                if (empty(change, "np")) return error(MISSING);
                user.add("pw", change.get("np"));
                return new JsonObject();
            case "/preferences/labels":
            case "/preferences/alarms":
                // POST sets the flag of the labels or alarms whose value it names.
                boolean labels = path.endsWith("labels");
                if (!post) return obj("r", user.get(labels ? "dlp" : "alarms"));
                if (!labels && !has(user, "CHANGEUSEROPTIONS")) return error(NO_RIGHT);
                for (JsonElement c : body.getAsJsonArray()) {
                    JsonObject item = find(list(user.getAsJsonArray(labels ? "dlp" : "alarms")), "v", s(c.getAsJsonObject(), "v"));
                    if (item == null) return error(NOT_FOUND);
                    item.add(labels ? "s" : "p", c.getAsJsonObject().get(labels ? "s" : "p"));
                }
                return new JsonObject();
            case "/extranet/customer":
                return obj("r", user.get("customer"));
            case "/extranet/devices":
                JsonArray subscribed = new JsonArray();
                for (JsonObject d : list(visibleDevices(user)))
                    subscribed.add(obj("ni", d.get("ni"), "l", d.get("l"), "dm", d.get("dm"), "dat", d.get("dat")));
                return obj("d", subscribed);
            case "/comms/map/startupscreen":
                if (!body.getAsJsonObject().has("lat") || !body.getAsJsonObject().has("lon")) return error(MISSING);
                user.add("uo", body);
                return new JsonObject();
            case "/redmine/report":
                return store("suggestions", body.getAsJsonObject(), "s", "i");
            case "/route":
                if (!has(user, "ROUTEHISTORY")) return error(NO_RIGHT);
                if (!body.getAsJsonObject().has("c") || body.getAsJsonObject().getAsJsonArray("c").size() < 4) return error(MISSING);
                return store("routes", body.getAsJsonObject(), "n");
            default:
                if (path.startsWith("/buildings/") && method.equals("DELETE")) {
                    if (!has(user, "DEFINEMAPOBJECT")) return error(NO_RIGHT);
                    JsonObject building = find(list("buildings"), "i", path.substring(11));
                    if (building == null) return error(NOT_FOUND);
                    mData.getAsJsonArray("buildings").remove(building);
                    return new JsonObject();
                }
                return path.startsWith("/comms/vehicle/") ? command(path.substring(15), user, q, body.getAsJsonObject()) : null;
        }
    }

    private JsonObject saveBuilding(JsonObject user, JsonObject building) {
        if (!has(user, "DEFINEMAPOBJECT")) return error(NO_RIGHT);
        if (empty(building, "n")) return error(MISSING);
        building.entrySet().removeIf(e -> e.getValue().isJsonNull());
        long id = building.has("i") ? building.get("i").getAsLong() : 0;
        if (id == 0) {
            building.addProperty("i", ++mNextId);
        } else {
            JsonObject old = find(list("buildings"), "i", String.valueOf(id));
            if (old == null) return error(NOT_FOUND);
            mData.getAsJsonArray("buildings").remove(old);
        }
        if (empty(building, "m")) building.addProperty("m", "building");
        mData.getAsJsonArray("buildings").add(building);
        return obj("r", withImageUrl(building));
    }

    private JsonObject withImageUrl(JsonObject building) {
        JsonObject copy = building.deepCopy();
        if (!s(building, "m").contains("://"))
            copy.addProperty("m", "http://127.0.0.1:" + getPort() + "/images/building/" + s(building, "m") + ".png");
        return copy;
    }

    private JsonObject store(String key, JsonObject item, String... required) {
        for (String field : required)
            if (empty(item, field)) return error(MISSING);
        if (!mData.has(key)) mData.add(key, new JsonArray());
        mData.getAsJsonArray(key).add(item);
        return new JsonObject();
    }

    /**
     * Listen, block, unblock, valet and park; block state reaches the app on the node socket.
     */
    private JsonObject command(String name, JsonObject user, Map<String, String> q, JsonObject params) {
        String node = params.has("n") ? s(params, "n") : q.get("nodeId");
        JsonObject device = node == null ? null : visibleDevice(user, node);
        if (device == null) return error(node == null ? MISSING : NOT_FOUND);
        if (name.equals("listen")) {
            if (!device.get("ic").getAsBoolean()) return error(INVALID);
            return q.getOrDefault("phoneNr", "").isEmpty() ? error(MISSING) : new JsonObject();
        }
        if (name.equals("block") || name.equals("unblock")) {
            if (!has(user, "BLOCKFUEL")) return error(NO_RIGHT);
            if (!device.get("it").getAsBoolean()) return error(INVALID);
            mNode.send(node, NodeServer.plog(device, nearestPlace(device), name.equals("block") ? "C738" : "C739", "1"));
            return new JsonObject();
        }
        if (!name.matches("(start|stop)(valet|park)")) return null;
        device.addProperty(name.endsWith("valet") ? "valet" : "park", name.startsWith("start"));
        return new JsonObject();
    }

    /**
     * Trip, speeds and first ignition of a device in a time range, and ignition percentages of the
     * hours asked (and of the month) for devices that report them ("ir").
     */
    private JsonObject dailyInfo(JsonObject user, Map<String, String> q) {
        if (!has(user, "TRACKVEHICLES")) return error(NO_RIGHT);
        JsonObject device = visibleDevice(user, q.getOrDefault("nodeId", ""));
        if (device == null) return error(NOT_FOUND);
        long end = parse(q.get("endDate"));
        List<JsonObject> points = points(s(device, "ni"), parse(q.get("startDate")), end);
        List<JsonObject> moving = points.stream().filter(p -> d(p, "spd") > 0).toList();
        JsonObject ignition = points.stream().filter(p -> p.get("ign").getAsInt() == 1).findFirst().orElse(null);
        JsonObject info = obj("dtr", round(distance(points), 100), "ms", points.stream().mapToDouble(p -> d(p, "spd")).max().orElse(0),
                "as", round(moving.stream().mapToDouble(p -> d(p, "spd")).average().orElse(0), 10),
                "fit", ignition == null ? null : format(ignition.get("time").getAsLong()));
        if (device.has("ir")) {
            double span = Math.max(1, Integer.parseInt(q.getOrDefault("hours", "1"))) * 3600000.0;
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(end);
            int days = month.get(Calendar.DAY_OF_MONTH);
            month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1, 0, 0, 0);
            List<JsonObject> monthPoints = points(s(device, "ni"), month.getTimeInMillis(), end);
            info.add("it", obj("ti", percent(points, false, span), "te", percent(points, true, span),
                    "mi", percent(monthPoints, false, span * days), "me", percent(monthPoints, true, span * days)));
        }
        return obj("r", info);
    }

    private static double percent(List<JsonObject> points, boolean moving, double span) {
        return Math.min(100, round(onTime(points, moving) / span * 100, 10));
    }

    /**
     * Milliseconds with the ignition on (and moving, if asked) between the points.
     */
    private static long onTime(List<JsonObject> points, boolean moving) {
        long on = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            JsonObject p = points.get(i);
            if (p.get("ign").getAsInt() == 1 && (!moving || d(p, "spd") > 0))
                on += points.get(i + 1).get("time").getAsLong() - p.get("time").getAsLong();
        }
        return on;
    }

    /**
     * The packages of a device in a time range with the durations to the next one, its route as
     * longitude, latitude pairs and the distance in km.
     */
    private JsonObject history(JsonObject user, Map<String, String> q) {
        if (!has(user, "ROUTEHISTORY")) return error(NO_RIGHT);
        if (!q.containsKey("startDate") || !q.containsKey("endDate")) return error(MISSING);
        JsonObject device = visibleDevice(user, q.getOrDefault("nodeId", ""));
        if (device == null) return error(NOT_FOUND);
        String node = s(device, "ni");
        List<JsonObject> points = points(node, parse(q.get("startDate")), parse(q.get("endDate")));
        JsonArray data = new JsonArray(), route = new JsonArray();
        double odometer = d(device, "odo") - distance(track(node));
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i);
            long time = p.get("time").getAsLong();
            long duration = i + 1 < points.size() ? (points.get(i + 1).get("time").getAsLong() - time) / 1000 : 0;
            boolean stopped = d(p, "spd") == 0, ignition = p.get("ign").getAsInt() == 1;
            odometer += i > 0 ? distance(points.subList(i - 1, i + 1)) : 0;
            data.add(obj("ni", node, "lpck", p.get("lpck"), "oi", node + "-" + time, "dat", format(time), "lat", p.get("lat"), "lon", p.get("lon"),
                    "spd", d(p, "spd"), "cor", p.get("cor"), "odo", round(odometer, 10), "adr", s(nearestPlace(p), "adr"),
                    "idl", stopped && ignition ? duration : 0, "ss", stopped && !ignition ? duration : 0, "igt", ignition ? duration : 0,
                    "mv", !stopped, "st", stopped, "al", !s(p, "lpck").equals("MARK")));
            route.add(p.get("lon"));
            route.add(p.get("lat"));
        }
        return obj("d", data, "hp", obj("pl", route, "dis", round(distance(points), 100)));
    }

    /**
     * Vehicles (node, plate, driver), places (nearest to the centre first), groups and regions
     * (buildings, which the app finds by the region's id) whose names hold the key.
     */
    private JsonObject search(JsonObject user, Map<String, String> q) {
        String key = q.getOrDefault("searchKey", "").toLowerCase(Locale.ROOT);
        if (key.length() < 2) return error(MISSING);
        int limit = Integer.parseInt(q.getOrDefault("resultCount", "1000"));
        List<JsonObject> vehicles = new ArrayList<>(), places = new ArrayList<>(), groups = new ArrayList<>(), regions = new ArrayList<>();
        for (JsonObject d : list(visibleDevices(user))) {
            if (has(user, "TRACKVEHICLES") && matches(d, key, "ni", "l", "d"))
                vehicles.add(obj("ni", d.get("ni"), "l", d.get("l"), "d", d.get("d")));
        }
        JsonObject centre = obj("lat", Double.parseDouble(q.getOrDefault("centerLat", "0")), "lon", Double.parseDouble(q.getOrDefault("centerLon", "0")));
        for (JsonObject place : list("places")) {
            if (matches(place, key, "adr")) places.add(obj("adr", place.get("adr"), "lat", place.get("lat"), "lon", place.get("lon")));
        }
        places.sort(Comparator.comparingDouble(p -> km(centre, p)));
        for (JsonObject group : flatten(mData.getAsJsonArray("groups"), new ArrayList<>()))
            if (matches(group, key, "n")) groups.add(obj("i", group.get("i"), "n", group.get("n")));
        for (JsonObject region : list("buildings"))
            if (matches(region, key, "n")) regions.add(obj("i", region.get("i"), "n", region.get("n")));
        return obj("r", obj("v", hits(vehicles, limit), "a", hits(places, limit).get("l"), "g", hits(groups, limit), "rg", hits(regions, limit)));
    }

    private static JsonObject hits(List<JsonObject> items, int limit) {
        JsonArray shown = new JsonArray();
        items.stream().limit(limit).forEach(shown::add);
        return obj("h", shown.size(), "t", items.size(), "l", shown);
    }

    private static List<JsonObject> flatten(JsonArray groups, List<JsonObject> into) {
        for (JsonObject g : list(groups)) {
            into.add(g);
            flatten(g.getAsJsonArray("c"), into);
        }
        return into;
    }

    private static boolean matches(JsonObject item, String key, String... fields) {
        for (String field : fields)
            if (item.has(field) && s(item, field).toLowerCase(Locale.ROOT).contains(key)) return true;
        return false;
    }

    /**
     * Report rows from history: "r" picks the kind through the data's reportTypes (points, speed
     * violations, alarms, daily summaries). Of the filters "f": "q.n" the devices by node, plate,
     * driver or group id (all when empty; for the types in reportLoops only the one at LoopIndex),
     * "d" the time range (today or yesterday by "t", else "v.s/e" in milliseconds), its weekdays
     * ("v.d", 1 = Monday) and hour window ("m", minutes of the day), "s.s" a speed range, "c.c"
     * the optional columns and "c.a" the alarms (through alarmPackets). Skip and Take page the
     * rows (Take 0: all).
     */
    private JsonObject report(JsonObject user, JsonObject request) {
        if (user == null || !has(user, "TAKEREPORT")) return obj("Status", user == null ? BAD_SESSION : NO_RIGHT);
        JsonObject parameters = request.getAsJsonObject("Parameters");
        JsonElement kindValue = mData.getAsJsonObject("reportTypes").get(s(parameters, "r"));
        if (kindValue == null) return obj("Status", INVALID);
        String kind = kindValue.getAsString();
        JsonObject filters = parameters.has("f") ? parameters.getAsJsonObject("f") : new JsonObject();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long end = System.currentTimeMillis(), start = end - 86400000L;
        JsonObject date = filters.has("d") ? filters.getAsJsonObject("d") : new JsonObject();
        JsonObject dates = date.has("v") ? date.getAsJsonObject("v") : null;
        if (dates != null && dates.has("s") && dates.has("e")) {
            start = dates.getAsJsonArray("s").get(0).getAsLong();
            end = dates.getAsJsonArray("e").get(0).getAsLong();
        } else if (date.has("t")) {
            start = midnight.getTimeInMillis() - (date.get("t").getAsInt() == 1 ? 86400000L : 0);
            end = date.get("t").getAsInt() == 1 ? midnight.getTimeInMillis() - 1 : end;
        }
        List<Integer> weekdays = new ArrayList<>();
        if (dates != null && dates.has("d")) dates.getAsJsonArray("d").forEach(d -> weekdays.add(d.getAsInt()));
        JsonObject hours = date.has("m") ? date.getAsJsonObject("m") : obj("a", 0);
        JsonObject speed = filters.has("s") ? filters.getAsJsonObject("s").getAsJsonObject("s") : obj("a", 0);
        JsonObject picked = filters.has("c") ? filters.getAsJsonObject("c") : new JsonObject();
        List<String> alarmPackets = new ArrayList<>();
        if (picked.has("a")) picked.getAsJsonArray("a").forEach(a -> {
            JsonElement packet = mData.getAsJsonObject("alarmPackets").get(a.getAsString());
            if (packet != null) alarmPackets.add(packet.getAsString());
        });
        List<String> nodes = new ArrayList<>();
        if (filters.has("q") && filters.getAsJsonObject("q").has("n"))
            filters.getAsJsonObject("q").getAsJsonArray("n").forEach(n -> nodes.add(n.getAsString()));
        if (mData.getAsJsonArray("reportLoops").contains(new JsonPrimitive(s(parameters, "r"))) && request.has("LoopIndex") && !nodes.isEmpty())
            nodes.retainAll(List.of(nodes.get(request.get("LoopIndex").getAsInt())));
        String[] columns = kind.equals("summary") ? new String[]{"Plate", "Driver", "Node", "Day", "Distance", "MaxSpeed", "IgnitionMinutes"}
                : new String[]{"Plate", "Driver", "Node", "Date", "Speed", "Package", "Address", "Latitude", "Longitude"};
        List<Object[]> rows = new ArrayList<>();
        for (JsonObject device : list(visibleDevices(user))) {
            String node = s(device, "ni");
            if (!nodes.isEmpty() && !nodes.contains(node) && !nodes.contains(s(device, "l")) && !nodes.contains(s(device, "d"))
                    && nodes.stream().noneMatch(n -> ("," + s(device, "ngi") + ",").contains("," + n + ","))) continue;
            List<JsonObject> points = new ArrayList<>();
            for (JsonObject p : points(node, start, end)) {
                Calendar at = Calendar.getInstance();
                at.setTimeInMillis(p.get("time").getAsLong());
                int minute = at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
                if ((weekdays.isEmpty() || weekdays.contains((at.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1))
                        && (hours.get("a").getAsInt() == 0 || minute >= hours.get("s").getAsInt() && minute <= hours.get("e").getAsInt())
                        && (speed.get("a").getAsInt() == 0 || d(p, "spd") >= d(speed, "s") && d(p, "spd") <= d(speed, "e")))
                    points.add(p);
            }
            if (kind.equals("summary")) {
                Map<String, List<JsonObject>> days = new LinkedHashMap<>();
                for (JsonObject p : points)
                    days.computeIfAbsent(format(p.get("time").getAsLong()).substring(0, 8), k -> new ArrayList<>()).add(p);
                days.forEach((day, dayPoints) -> rows.add(new Object[]{s(device, "l"), s(device, "d"), node, day, round(distance(dayPoints), 100),
                        dayPoints.stream().mapToDouble(p -> d(p, "spd")).max().orElse(0), onTime(dayPoints, false) / 60000}));
                continue;
            }
            for (JsonObject p : points) {
                if (kind.equals("alarms") && !alarmPackets.contains(s(p, "lpck")) || kind.equals("speed") && d(p, "spd") <= d(device, "ms")) continue;
                rows.add(new Object[]{s(device, "l"), s(device, "d"), node, format(p.get("time").getAsLong()), d(p, "spd"), s(p, "lpck"),
                        s(nearestPlace(p), "adr"), p.get("lat"), p.get("lon")});
            }
        }
        // Plate, driver and the position are shown when their column is picked.
        List<String> optional = List.of("Plate", "Driver", "Latitude", "Longitude"), shown = new ArrayList<>();
        List<String> pickedColumns = new ArrayList<>();
        if (picked.has("c")) picked.getAsJsonArray("c").forEach(c -> pickedColumns.add(c.getAsString()));
        JsonArray columnList = new JsonArray(), page = new JsonArray();
        for (String column : columns) {
            if (optional.contains(column) && !pickedColumns.contains("lColumn" + column)) continue;
            shown.add(column);
            columnList.add(obj("DataField", column, "Caption", column.replaceAll("([a-z])([A-Z])", "$1 $2")));
        }
        int skip = request.has("Skip") ? request.get("Skip").getAsInt() : 0;
        int take = request.has("Take") && request.get("Take").getAsInt() > 0 ? request.get("Take").getAsInt() : rows.size();
        for (Object[] row : rows.subList(Math.min(skip, rows.size()), Math.min(rows.size(), skip + take))) {
            JsonObject item = new JsonObject();
            for (int i = 0; i < columns.length; i++)
                if (shown.contains(columns[i])) item.add(columns[i], GSON.toJsonTree(row[i]));
            page.add(item);
        }
        return obj("Status", 0, "Columns", columnList, "Data", page);
    }

    // ---- v4: DVR, definitions, vehicle driver and load ----

    private JsonElement v4(String path, JsonObject user, JsonElement body, Map<String, String> q) {
        JsonObject definitions = mData.getAsJsonObject("definitions");
        switch (path) {
            case "/dvr/status":
                // The serials asked for that belong to the user's DVR cameras.
                JsonArray cameras = new JsonArray();
                for (JsonObject d : list(visibleDevices(user)))
                    if (d.has("dvrsn") && body.getAsJsonArray().contains(d.get("dvrsn"))) cameras.add(d.get("dvrsn"));
                return cameras;
            case "/dvr/url":
                JsonObject dvr = body.getAsJsonObject();
                JsonObject camera = find(list(visibleDevices(user)), "dvrsn", s(dvr, "DEVICEID"));
                return camera == null ? v4Error(NOT_FOUND, "DVR not found")
                        : obj("URL", "http://127.0.0.1:" + getPort() + "/dvr/" + s(dvr, "DEVICEID") + "/" + s(dvr, "CHANNEL"));
            case "/definitions/list":
                return definitionList(definitions, body.getAsJsonObject());
            case "/definitions/driver":
                return define(user, "DEFINEDRIVER", definitions.getAsJsonArray("drivers"), body.getAsJsonObject(), "ID", "DRIVER", "d", "DRIVER", "CARDID");
            case "/definitions/plate":
                return define(user, "DEFINELICENSEPLATE", definitions.getAsJsonArray("vehicles"), body.getAsJsonObject(), "VEHICLEID", "LICENSEPLATE", "l", "LICENSEPLATE");
            case "/definitions/mapdevice":
                if (!has(user, "DEFINENODEMAPPINGS")) return v4Error(NO_RIGHT, NO_RIGHT_MESSAGE);
                JsonObject mapped = visibleDevice(user, q.getOrDefault("node", ""));
                if (mapped == null) return v4Error(NOT_FOUND, "node");
                mapped.addProperty("d", q.getOrDefault("driver", ""));
                mapped.addProperty("l", q.getOrDefault("plate", ""));
                joinDefinitions(mapped);
                return v4Ok(null);
            default:
                return path.startsWith("/vehicle/") ? fullness(path.substring(8), user, body.getAsJsonObject()) : null;
        }
    }

    /**
     * Items of the list "p" that pass every filter in "r" ({n: field, v: value}); a filter on a
     * field the items lack, or with an empty value, passes all. A picker's current plate or driver
     * (plateNo, driver) filters nothing: the picker searches the whole list itself.
     */
    private JsonObject definitionList(JsonObject definitions, JsonObject request) {
        JsonArray items = definitions.getAsJsonArray(s(request, "p")), result = new JsonArray();
        if (items == null) return v4Error(INVALID, "list");
        for (JsonObject item : list(items)) {
            boolean passes = true;
            for (JsonElement f : request.has("r") && request.get("r").isJsonArray() ? request.getAsJsonArray("r") : new JsonArray()) {
                String field = s(f.getAsJsonObject(), "n").toUpperCase(Locale.ROOT);
                String value = s(f.getAsJsonObject(), "v");
                if (!item.has(field) || field.equals("DRIVER") || value.isEmpty() || value.equals("null")) continue;
                passes &= item.get(field).getAsJsonPrimitive().isNumber() ? s(item, field).equals(value)
                        : s(item, field).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            if (passes) result.add(item);
        }
        JsonObject answer = v4Ok(null);
        answer.add("Data", result);
        answer.addProperty("Count", result.size());
        return answer;
    }

    /**
     * Adds or changes a driver or a vehicle, kept under the names the lists answer with: its name
     * (and the unique fields) may not be another's (a plate that exists is status 101); a NODE in
     * the request gets the name on its device.
     */
    private JsonObject define(JsonObject user, String right, JsonArray items, JsonObject request, String idKey, String nameKey,
                              String deviceKey, String... unique) {
        if (!has(user, right)) return v4Error(NO_RIGHT, NO_RIGHT_MESSAGE);
        if (empty(request, nameKey)) return v4Error(MISSING, nameKey + " missing");
        int id = request.has(idKey) && !request.get(idKey).isJsonNull() ? request.get(idKey).getAsInt() : 0;
        for (JsonObject other : list(items)) {
            for (String field : unique) {
                String stored = LIST_NAMES.getOrDefault(field, field);
                if (other.get("ID").getAsInt() != id && !empty(request, field) && other.has(stored) && s(other, stored).equalsIgnoreCase(s(request, field))) {
                    JsonObject answer = v4Error(EXISTS, field + " already exists");
                    if (field.equals("LICENSEPLATE")) answer.getAsJsonObject("Error").addProperty("Status", 101);
                    return answer;
                }
            }
        }
        JsonObject item = find(list(items), "ID", String.valueOf(id));
        if (item == null) {
            items.add(item = obj("ID", id == 0 ? ++mNextId : id));
        }
        for (String key : request.keySet())
            if (!key.equals(idKey)) item.add(LIST_NAMES.getOrDefault(key, key), request.get(key));
        // The brand, model and fuel type are named from their ids through the data's tables.
        for (String[] named : new String[][]{{"BRANDID", "brands", "BRAND"}, {"MODELID", "models", "VEHICLEMODEL"}, {"FUELTYPEID", "fuelTypes", "FUELTYPE"}}) {
            JsonObject entry = request.has(named[0]) ? find(list(mData.getAsJsonObject("definitions").getAsJsonArray(named[1])), "ID", s(request, named[0])) : null;
            if (entry != null) item.add(named[2], entry.get("NAME"));
        }
        request.add(idKey, item.get("ID"));
        JsonObject device = request.has("NODE") ? visibleDevice(user, s(request, "NODE")) : null;
        if (device != null) device.add(deviceKey, request.get(nameKey));
        return v4Ok(request);
    }

    /**
     * Who drives a vehicle and its load ("fe" on the device): state, set or unset the driver, load
     * and unload.
     */
    private JsonObject fullness(String name, JsonObject user, JsonObject request) {
        if (!has(user, "FULLEMPTY")) return v4Error(NO_RIGHT, NO_RIGHT_MESSAGE);
        String username = s(user, "un");
        if (name.equals("/driver/unset") || name.equals("/unload")) {
            for (JsonObject d : list(visibleDevices(user))) {
                JsonObject state = d.getAsJsonObject("fe");
                if (state == null) continue;
                if (name.equals("/unload") && request.has("LOADID") && request.get("LOADID").equals(state.get("LOADID"))) {
                    for (String key : new String[]{"LOADID", "LOADTYPE", "LOADAMOUNT", "LOADUNIT", "LOADDESCRIPTION"})
                        state.remove(key);
                    return v4Ok(null);
                }
                if (name.equals("/driver/unset") && username.equals(state.has("DRIVERUSERNAME") ? s(state, "DRIVERUSERNAME") : null))
                    state.remove("DRIVERUSERNAME");
            }
            return name.equals("/unload") ? v4Error(NOT_FOUND, "load") : v4Ok(null);
        }
        JsonObject device = visibleDevice(user, request.has("NODEID") ? s(request, "NODEID") : "");
        if (device == null) return v4Error(NOT_FOUND, "node");
        if (!device.has("fe")) device.add("fe", new JsonObject());
        JsonObject state = device.getAsJsonObject("fe");
        switch (name) {
            case "/fullness":
                return v4Ok(state.size() > 0 ? state : null);
            case "/driver/set":
                // Status -1001: another user drives the vehicle.
                if (state.has("DRIVERUSERNAME") && !s(state, "DRIVERUSERNAME").equals(username)) return v4Error(WRONG_PASSWORD, "in use");
                fullness("/driver/unset", user, request);
                state.addProperty("DRIVERUSERNAME", username);
                state.addProperty("DRIVERFULLNAME", username);
                return v4Ok(null);
            case "/load":
                state.addProperty("LOADID", request.has("LOADID") && !request.get("LOADID").isJsonNull() ? request.get("LOADID").getAsInt() : ++mNextId);
                for (String key : new String[]{"LOADTYPE", "LOADAMOUNT", "LOADDESCRIPTION", "LOADUNIT"})
                    state.add(key, request.has(key) ? request.get(key) : JsonNull.INSTANCE);
                return v4Ok(obj("LOADID", state.get("LOADID")));
            default:
                return null;
        }
    }

    private static JsonObject v4Ok(JsonObject record) {
        return obj("HasError", false, "Status", 0, "Record", record);
    }

    private static JsonObject v4Error(int status, String message) {
        return obj("HasError", true, "Status", status, "Error", obj("Status", status, "Message", message));
    }

    // ---- data ----

    /**
     * A JSON object from key, value pairs; null values are left out.
     */
    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null)
                o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    static JsonObject error(int code) {
        return obj("e", obj("c", code, "m", "error " + code));
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static double d(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static boolean empty(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull() || s(o, key).trim().isEmpty();
    }

    private static double round(double value, int scale) {
        return Math.round(value * scale) / (double) scale;
    }

    List<JsonObject> list(String key) {
        return list(mData.getAsJsonArray(key));
    }

    static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        array.forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        return items.stream().filter(o -> value != null && o.has(key) && s(o, key).equals(value)).findFirst().orElse(null);
    }

    static boolean has(JsonObject user, String right) {
        JsonElement value = user.getAsJsonObject("rght").get(right);
        return value != null && (value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsInt() == 1);
    }

    /**
     * The user's devices: those in "nodes", or all.
     */
    JsonArray visibleDevices(JsonObject user) {
        JsonArray devices = new JsonArray();
        for (JsonObject device : list("devices"))
            if (!user.has("nodes") || user.getAsJsonArray("nodes").contains(device.get("ni"))) devices.add(device);
        return devices;
    }

    /**
     * Gives a device the ids and details of the defined vehicle and driver that its plate and
     * driver name point at.
     */
    private void joinDefinitions(JsonObject device) {
        JsonObject definitions = mData.getAsJsonObject("definitions");
        joinFields(device, find(list(definitions.getAsJsonArray("vehicles")), "PLATE", device.has("l") ? s(device, "l") : null), "vid", "ID", "bid",
                "BRANDID", "bname", "BRAND", "mid", "MODELID", "mname", "VEHICLEMODEL", "ftid", "FUELTYPEID", "ftname", "FUELTYPE", "vmy", "MODELYEAR",
                "cn", "SASINUMARASI", "vo", "SAHIBI");
        joinFields(device, find(list(definitions.getAsJsonArray("drivers")), "DRIVER", device.has("d") ? s(device, "d") : null), "drid", "ID",
                "drph", "PHONE", "dremail", "EMAIL", "drcr", "CARDID");
    }

    private static void joinFields(JsonObject device, JsonObject item, String... deviceAndItemKeys) {
        for (int i = 0; i < deviceAndItemKeys.length; i += 2) {
            if (item != null && item.has(deviceAndItemKeys[i + 1])) device.add(deviceAndItemKeys[i], item.get(deviceAndItemKeys[i + 1]));
            else device.remove(deviceAndItemKeys[i]);
        }
    }

    JsonObject visibleDevice(JsonObject user, String node) {
        return find(list(visibleDevices(user)), "ni", node);
    }

    List<JsonObject> track(String node) {
        JsonArray track = mData.getAsJsonObject("history").getAsJsonArray(node);
        return track == null ? new ArrayList<>() : list(track);
    }

    private List<JsonObject> points(String node, long start, long end) {
        return track(node).stream().filter(p -> p.get("time").getAsLong() >= start && p.get("time").getAsLong() <= end).toList();
    }

    /**
     * The named place nearest to the position of a device or point.
     */
    JsonObject nearestPlace(JsonObject position) {
        return list("places").stream().min(Comparator.comparingDouble(p -> km(position, p))).orElseThrow();
    }

    static double distance(List<JsonObject> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++)
            total += km(points.get(i - 1), points.get(i));
        return total;
    }

    static double km(JsonObject a, JsonObject b) {
        double dLat = Math.toRadians(d(b, "lat") - d(a, "lat")), dLon = Math.toRadians(d(b, "lon") - d(a, "lon"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(d(a, "lat"))) * Math.cos(Math.toRadians(d(b, "lat"))) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(time);
    }

    static long parse(String date) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            throw new IllegalArgumentException(date);
        }
    }

    /**
     * Moves every device with a history track to its next point, now, and sends it as PLOG.
     */
    private synchronized void playTracks() {
        for (JsonObject device : list("devices")) {
            List<JsonObject> track = track(s(device, "ni"));
            if (track.isEmpty()) continue;
            int index = (mTrackIndex.getOrDefault(s(device, "ni"), -1) + 1) % track.size();
            mTrackIndex.put(s(device, "ni"), index);
            JsonObject point = track.get(index);
            device.addProperty("odo", round(d(device, "odo") + km(device, point), 10));
            for (String key : new String[]{"lat", "lon", "spd", "cor", "ign"})
                device.add(key, point.get(key));
            device.addProperty("dat", format(System.currentTimeMillis()));
            mNode.send(s(device, "ni"), NodeServer.plog(device, nearestPlace(device), s(point, "lpck"), ""));
        }
    }

    // ---- images and the DVR camera: plain placeholders ----

    /**
     * Stands in for the camera's video, which Robolectric has no decoder for: a PCM WAV (44-byte
     * header, 16-bit mono at 8 kHz) of 10 ms of a tone. A longer one can end in ExoPlayer's
     * "stuck buffering" error under the app's 1-2 ms buffer.
     */
    private static byte[] cameraStream() {
        int samples = 80;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
            wav.putShort((short) (8000 * Math.sin(i * Math.PI / 8)));
        return wav.array();
    }

    private synchronized byte[] tile(int shade) {
        return mImages.computeIfAbsent("tile" + shade, k -> png(256, new Color(shade == 0 ? 0xEEF0E6 : 0xE4E8DC), new Color(0xC8CCC0)));
    }

    private synchronized byte[] buildingImage(String name) {
        return mImages.computeIfAbsent("b-" + name, k -> png(32, Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.7f, 0.8f), Color.DARK_GRAY));
    }

    private static byte[] png(int size, Color fill, Color border) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, size, size);
        g.setColor(border);
        g.drawRect(0, 0, size - 1, size - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
