package com.velbevex.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
 * report services, map tiles and building images over HTTP, and the node socket (NodeServer). It
 * answers from its data file (users, devices, groups, buildings, places, history, definitions) and
 * from what the app saves while it runs (kept in memory), and plays each device's history track as
 * live positions. Errors carry the codes the app maps in Utils.getErrorStringResource.
 */
public class Backend {
    public static final String DEFAULT_DATA = "stubs/host/backend-data.json";
    static final int WRONG_PASSWORD = -1001, BAD_SESSION = -1102, NO_RIGHT = -1104, NOT_FOUND = -1200,
            EXISTS = -1201, INVALID = -1402, MISSING = -1403;

    private static final Gson GSON = new Gson();
    final JsonObject mData;
    final Map<String, JsonObject> mSessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> mTrackIndex = new HashMap<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final long mStartTime = System.currentTimeMillis();
    private HttpServer mHttp;
    private NodeServer mNode;
    private ScheduledExecutorService mTicker;
    private int mNextId = 1000;

    public Backend(String dataPath) throws IOException {
        mData = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject defaults = mData.getAsJsonObject("defaults");
        for (JsonElement user : mData.getAsJsonArray("users")) {
            for (String key : defaults.keySet()) {
                if (!user.getAsJsonObject().has(key))
                    user.getAsJsonObject().add(key, defaults.get(key).deepCopy());
            }
        }
        // History points are kept as minutes before the start, so "today" always has data.
        for (Map.Entry<String, JsonElement> track : mData.getAsJsonObject("history").entrySet()) {
            JsonArray points = new JsonArray();
            for (JsonElement p : track.getValue().getAsJsonArray()) {
                JsonArray a = p.getAsJsonArray();
                JsonObject point = new JsonObject();
                point.addProperty("time", mStartTime - a.get(0).getAsLong() * 60000);
                point.add("lat", a.get(1));
                point.add("lon", a.get(2));
                point.add("spd", a.get(3));
                point.add("cor", a.get(4));
                point.add("lpck", a.get(5));
                point.add("ign", a.get(6));
                points.add(point);
            }
            track.setValue(points);
        }
        for (JsonObject device : list("devices")) {
            device.addProperty("dat", format(mStartTime - device.get("ago").getAsLong() * 60000));
            JsonArray lastPackages = new JsonArray();
            JsonObject position = new JsonObject();
            position.addProperty("lpck", "MARK");
            position.addProperty("dat", device.get("dat").getAsString());
            lastPackages.add(position);
            for (JsonObject point : track(device.get("ni").getAsString())) {
                if (!point.get("lpck").getAsString().equals("MARK"))
                    lastPackages.add(alarmPackage(point));
            }
            device.add("LastPackages", lastPackages);
        }
    }

    /**
     * Starts REST and the node socket (0 picks free ports) and the playback of the tracks.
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

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/velbevex") || path.equals("/tileserver")) {
                String[] pkt = query.getOrDefault("pkt", "").split(",");
                if (pkt.length < 5 || !pkt[0].equals("U618")) {
                    reply(exchange, 400, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 200, "image/png", tile((Integer.parseInt(pkt[3]) + Integer.parseInt(pkt[4])) % 2));
                }
                return;
            }
            if (path.startsWith("/images/building/")) {
                reply(exchange, 200, "image/png", buildingImage(path.substring(17).replace(".png", "")));
                return;
            }
            JsonElement answer;
            int status = 200;
            synchronized (this) {
                String sid = exchange.getRequestHeaders().getOrDefault("Authorization", List.of("")).get(0).replaceFirst("^sid ", "");
                JsonObject user = mSessions.get(sid);
                if (path.startsWith("/configurationapi/server/")) {
                    answer = serverSettings();
                } else if (path.equals("/auth/login")) {
                    answer = login(query);
                } else if (path.startsWith("/v4/")) {
                    status = user == null ? 401 : 200;
                    answer = user == null ? v4Error(BAD_SESSION, "session") : v4(path.substring(3), user, body, query);
                } else if (path.equals("/report/web/reportprocess")) {
                    answer = report(user, JsonParser.parseString(body).getAsJsonObject());
                } else if (user == null) {
                    answer = error(BAD_SESSION);
                } else if (path.equals("/auth/logout")) {
                    mSessions.remove(sid);
                    answer = new JsonObject();
                } else {
                    answer = v1(exchange.getRequestMethod(), path, user, body, query);
                }
            }
            if (answer == null) {
                reply(exchange, 404, "text/plain", new byte[0]);
            } else {
                reply(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, "application/json", error(INVALID).toString().getBytes(StandardCharsets.UTF_8));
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
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private JsonObject serverSettings() {
        String host = "127.0.0.1", base = "http://" + host + ":" + getPort();
        JsonObject settings = new JsonObject();
        settings.addProperty("WebAddress", base + "/");
        settings.addProperty("ApiAddress", base + "/");
        settings.addProperty("Api2Address", base + "/v4/");
        settings.addProperty("ReportRestAddress", base + "/report");
        settings.addProperty("NodeServerAddress", host);
        settings.addProperty("NodeServerPort", getNodePort());
        settings.addProperty("MapServerAddress", host);
        settings.addProperty("MapServerPort", getPort());
        settings.addProperty("MapName", "velbevex19");
        settings.addProperty("MapProtocol", "http");
        return settings;
    }

    private JsonObject login(Map<String, String> query) {
        JsonObject user = find(list("users"), "un", query.get("username"));
        if (user == null || !user.get("pw").getAsString().equals(query.get("password")))
            return error(WRONG_PASSWORD);
        String sid = UUID.randomUUID().toString();
        mSessions.put(sid, user);
        JsonObject result = new JsonObject();
        result.addProperty("si", sid);
        for (String key : new String[]{"un", "ugi", "ug", "uo", "rght", "pp", "dlp"})
            result.add(key, user.get(key));
        return ok("r", result);
    }

    /**
     * The v1 calls made after login; user is the session's user.
     */
    private JsonElement v1(String method, String path, JsonObject user, String body, Map<String, String> query) {
        switch (path) {
            case "/devices":
                if (!has(user, "TRACKVEHICLES")) return error(NO_RIGHT);
                JsonObject devices = ok("d", visibleDevices(user));
                devices.addProperty("tk", devices.getAsJsonArray("d").size());
                devices.addProperty("sk", 0);
                devices.addProperty("vse", false);
                return devices;
            case "/groups":
                return has(user, "TRACKVEHICLES") ? ok("d", mData.get("groups")) : error(NO_RIGHT);
            case "/buildings":
                if (method.equals("POST")) return saveBuilding(user, JsonParser.parseString(body).getAsJsonObject());
                JsonArray buildings = new JsonArray();
                for (JsonObject building : list("buildings"))
                    buildings.add(withImageUrl(building));
                return ok("d", buildings);
            case "/devices/dailyinfo":
                return dailyInfo(user, query);
            case "/history":
                return history(user, query);
            case "/searcher":
                return search(user, query);
            case "/address/fromPos":
                if (!query.containsKey("lat") || !query.containsKey("lon")) return error(MISSING);
                JsonObject address = new JsonObject();
                address.addProperty("adr", nearestPlace(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon"))).get("adr").getAsString());
                return ok("r", address);
            case "/preferences/timezone":
                return ok("r", mData.get("timezones"));
            case "/preferences/programs":
                return programs(method, user, body);
            case "/preferences/password":
                return password(user, JsonParser.parseString(body).getAsJsonObject());
            case "/preferences/labels":
                return choices(method, user, "dlp", "s", body);
            case "/preferences/alarms":
                return choices(method, user, "alarms", "p", body);
            case "/extranet/customer":
                return ok("r", user.get("customer"));
            case "/extranet/devices":
                JsonArray subscribed = new JsonArray();
                for (JsonElement d : visibleDevices(user)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"ni", "l", "dm", "dat"})
                        item.add(key, d.getAsJsonObject().get(key));
                    subscribed.add(item);
                }
                return ok("d", subscribed);
            case "/comms/map/startupscreen":
                JsonObject screen = JsonParser.parseString(body).getAsJsonObject();
                if (!screen.has("lat") || !screen.has("lon")) return error(MISSING);
                user.add("uo", screen);
                return new JsonObject();
            case "/redmine/report":
                return store("suggestions", JsonParser.parseString(body).getAsJsonObject(), "s", "i");
            case "/route":
                JsonObject route = JsonParser.parseString(body).getAsJsonObject();
                if (!has(user, "ROUTEHISTORY")) return error(NO_RIGHT);
                if (!route.has("c") || route.getAsJsonArray("c").size() < 4) return error(MISSING);
                return store("routes", route, "n");
            default:
                if (path.startsWith("/buildings/") && method.equals("DELETE")) {
                    if (!has(user, "DEFINEMAPOBJECT")) return error(NO_RIGHT);
                    JsonObject building = find(list("buildings"), "i", path.substring(11));
                    if (building == null) return error(NOT_FOUND);
                    mData.getAsJsonArray("buildings").remove(building);
                    return new JsonObject();
                }
                if (path.startsWith("/comms/vehicle/"))
                    return command(path.substring(15), user, query, body);
                return null;
        }
    }

    private JsonObject saveBuilding(JsonObject user, JsonObject building) {
        if (!has(user, "DEFINEMAPOBJECT")) return error(NO_RIGHT);
        if (!building.has("n") || building.get("n").isJsonNull() || building.get("n").getAsString().isEmpty())
            return error(MISSING);
        long id = building.has("i") ? building.get("i").getAsLong() : 0;
        JsonArray buildings = mData.getAsJsonArray("buildings");
        if (id == 0) {
            building.addProperty("i", ++mNextId);
        } else {
            JsonObject old = find(list("buildings"), "i", String.valueOf(id));
            if (old == null) return error(NOT_FOUND);
            buildings.remove(old);
        }
        if (!building.has("m") || building.get("m").isJsonNull())
            building.addProperty("m", "building");
        buildings.add(building);
        return ok("r", withImageUrl(building));
    }

    private JsonObject withImageUrl(JsonObject building) {
        JsonObject copy = building.deepCopy();
        String image = building.get("m").getAsString();
        if (!image.contains("://"))
            copy.addProperty("m", "http://127.0.0.1:" + getPort() + "/images/building/" + image + ".png");
        return copy;
    }

    private JsonObject programs(String method, JsonObject user, String body) {
        if (method.equals("POST")) {
            if (!has(user, "CHANGEUSEROPTIONS")) return error(NO_RIGHT);
            JsonObject programs = JsonParser.parseString(body).getAsJsonObject();
            if (!programs.has("tp") || !"PNSE".contains(programs.get("tp").getAsString()))
                return error(INVALID);
            user.add("pp", programs);
        }
        return ok("r", user.get("pp"));
    }

    private JsonObject password(JsonObject user, JsonObject change) {
        if (!has(user, "CHANGEPASSWORD")) return error(NO_RIGHT);
        if (!change.has("cp") || !change.get("cp").getAsString().equals(user.get("pw").getAsString()))
            return error(WRONG_PASSWORD);
        if (!change.has("np") || change.get("np").isJsonNull() || change.get("np").getAsString().isEmpty())
            return error(MISSING);
        user.add("pw", change.get("np"));
        return new JsonObject();
    }

    /**
     * Labels and alarm settings: GET lists them, POST sets the flag of those whose value it names.
     */
    private JsonObject choices(String method, JsonObject user, String key, String flag, String body) {
        if (method.equals("POST")) {
            if (key.equals("alarms") && !has(user, "CHANGEUSEROPTIONS")) return error(NO_RIGHT);
            for (JsonElement change : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject item = find(user.getAsJsonArray(key), "v", change.getAsJsonObject().get("v").getAsString());
                if (item == null) return error(NOT_FOUND);
                item.add(flag, change.getAsJsonObject().get(flag));
            }
            return new JsonObject();
        }
        return ok("r", user.get(key));
    }

    private JsonObject store(String key, JsonObject item, String... required) {
        for (String field : required) {
            if (!item.has(field) || item.get(field).isJsonNull() || item.get(field).getAsString().trim().isEmpty())
                return error(MISSING);
        }
        if (!mData.has(key)) mData.add(key, new JsonArray());
        mData.getAsJsonArray(key).add(item);
        return new JsonObject();
    }

    /**
     * Listen, block, unblock, valet and park commands; block state is sent on the node socket.
     */
    private JsonObject command(String name, JsonObject user, Map<String, String> query, String body) {
        JsonObject params = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String node = params.has("n") ? params.get("n").getAsString() : query.get("nodeId");
        if (node == null) return error(MISSING);
        JsonObject device = visibleDevice(user, node);
        if (device == null) return error(NOT_FOUND);
        switch (name) {
            case "listen":
                if (!device.get("ic").getAsBoolean()) return error(INVALID);
                if (query.getOrDefault("phoneNr", "").isEmpty()) return error(MISSING);
                return new JsonObject();
            case "block":
            case "unblock":
                if (!has(user, "BLOCKFUEL")) return error(NO_RIGHT);
                if (!device.get("it").getAsBoolean()) return error(INVALID);
                mNode.send(node, NodeServer.plog(device, nearestPlace(device), name.equals("block") ? "C738" : "C739", "1"));
                return new JsonObject();
            case "startvalet":
            case "stopvalet":
            case "startpark":
            case "stoppark":
                device.addProperty(name.endsWith("valet") ? "valet" : "park", name.startsWith("start"));
                return new JsonObject();
            default:
                return null;
        }
    }

    /**
     * Trip, speeds and first ignition of a device in a time range, and ignition percentages for
     * devices that report them ("ir").
     */
    private JsonObject dailyInfo(JsonObject user, Map<String, String> query) {
        if (!has(user, "TRACKVEHICLES")) return error(NO_RIGHT);
        JsonObject device = visibleDevice(user, query.getOrDefault("nodeId", ""));
        if (device == null) return error(NOT_FOUND);
        long start = parse(query.get("startDate")), end = parse(query.get("endDate"));
        List<JsonObject> points = points(device.get("ni").getAsString(), start, end);
        double max = 0, sum = 0;
        int moving = 0;
        String firstIgnition = null;
        for (JsonObject p : points) {
            double speed = p.get("spd").getAsDouble();
            max = Math.max(max, speed);
            if (speed > 0) {
                sum += speed;
                moving++;
            }
            if (firstIgnition == null && p.get("ign").getAsInt() == 1)
                firstIgnition = format(p.get("time").getAsLong());
        }
        JsonObject info = new JsonObject();
        info.addProperty("dtr", Math.round(distance(points) * 100) / 100.0);
        info.addProperty("ms", max);
        info.addProperty("as", moving == 0 ? 0 : Math.round(sum / moving * 10) / 10.0);
        info.addProperty("fit", firstIgnition);
        if (device.has("ir")) {
            double span = Math.max(1, Integer.parseInt(query.getOrDefault("hours", "1"))) * 3600000.0;
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(end);
            int days = month.get(Calendar.DAY_OF_MONTH);
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.HOUR_OF_DAY, 0);
            month.set(Calendar.MINUTE, 0);
            List<JsonObject> monthPoints = points(device.get("ni").getAsString(), month.getTimeInMillis(), end);
            JsonObject times = new JsonObject();
            times.addProperty("ti", percent(points, false, span));
            times.addProperty("te", percent(points, true, span));
            times.addProperty("mi", percent(monthPoints, false, span * days));
            times.addProperty("me", percent(monthPoints, true, span * days));
            info.add("it", times);
        }
        return ok("r", info);
    }

    private static double percent(List<JsonObject> points, boolean moving, double span) {
        return Math.min(100, Math.round(onTime(points, moving) / span * 1000) / 10.0);
    }

    /**
     * Milliseconds with the ignition on (and moving, if asked) between the points.
     */
    private static long onTime(List<JsonObject> points, boolean moving) {
        long on = 0;
        for (int i = 0; i + 1 < points.size(); i++) {
            JsonObject p = points.get(i);
            if (p.get("ign").getAsInt() == 1 && (!moving || p.get("spd").getAsDouble() > 0))
                on += points.get(i + 1).get("time").getAsLong() - p.get("time").getAsLong();
        }
        return on;
    }

    /**
     * The packages of a device in a time range with durations to the next package, its route as
     * longitude, latitude pairs and the distance in km.
     */
    private JsonObject history(JsonObject user, Map<String, String> query) {
        if (!has(user, "ROUTEHISTORY")) return error(NO_RIGHT);
        if (!query.containsKey("startDate") || !query.containsKey("endDate")) return error(MISSING);
        JsonObject device = visibleDevice(user, query.getOrDefault("nodeId", ""));
        if (device == null) return error(NOT_FOUND);
        String node = device.get("ni").getAsString();
        List<JsonObject> points = points(node, parse(query.get("startDate")), parse(query.get("endDate")));
        JsonArray data = new JsonArray(), route = new JsonArray();
        double odometer = device.get("odo").getAsDouble() - distance(track(node));
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i);
            long duration = i + 1 < points.size() ? (points.get(i + 1).get("time").getAsLong() - p.get("time").getAsLong()) / 1000 : 0;
            double speed = p.get("spd").getAsDouble();
            boolean ignition = p.get("ign").getAsInt() == 1;
            if (i > 0) odometer += distance(points.subList(i - 1, i + 1));
            JsonObject item = new JsonObject();
            item.addProperty("ni", node);
            item.add("lpck", p.get("lpck"));
            item.addProperty("oi", node + "-" + p.get("time").getAsLong());
            item.addProperty("dat", format(p.get("time").getAsLong()));
            item.add("lat", p.get("lat"));
            item.add("lon", p.get("lon"));
            item.addProperty("spd", speed);
            item.add("cor", p.get("cor"));
            item.addProperty("odo", Math.round(odometer * 10) / 10.0);
            item.add("adr", nearestPlace(p.get("lat").getAsDouble(), p.get("lon").getAsDouble()).get("adr"));
            item.addProperty("idl", speed == 0 && ignition ? duration : 0);
            item.addProperty("ss", speed == 0 && !ignition ? duration : 0);
            item.addProperty("igt", ignition ? duration : 0);
            item.addProperty("mv", speed > 0);
            item.addProperty("st", speed == 0);
            item.addProperty("al", !p.get("lpck").getAsString().equals("MARK"));
            data.add(item);
            route.add(p.get("lon"));
            route.add(p.get("lat"));
        }
        JsonObject historyPoints = new JsonObject();
        historyPoints.add("pl", route);
        historyPoints.addProperty("dis", Math.round(distance(points) * 100) / 100.0);
        JsonObject answer = ok("d", data);
        answer.add("hp", historyPoints);
        return answer;
    }

    /**
     * Vehicles (node, plate, driver), places (nearest to the centre first), groups and regions
     * whose names hold the key.
     */
    private JsonObject search(JsonObject user, Map<String, String> query) {
        String key = query.getOrDefault("searchKey", "").toLowerCase(Locale.ROOT);
        if (key.length() < 2) return error(MISSING);
        int limit = Integer.parseInt(query.getOrDefault("resultCount", "1000"));
        List<JsonObject> vehicles = new ArrayList<>(), places = new ArrayList<>(), groups = new ArrayList<>(), regions = new ArrayList<>();
        if (has(user, "TRACKVEHICLES")) {
            for (JsonElement d : visibleDevices(user)) {
                JsonObject device = d.getAsJsonObject();
                if (matches(device, key, "ni", "l", "d")) {
                    JsonObject vehicle = new JsonObject();
                    for (String field : new String[]{"ni", "l", "d"})
                        vehicle.add(field, device.get(field));
                    vehicles.add(vehicle);
                }
            }
        }
        for (JsonObject place : list("places")) {
            if (matches(place, key, "adr")) {
                JsonObject address = new JsonObject();
                for (String field : new String[]{"adr", "lat", "lon"})
                    address.add(field, place.get(field));
                places.add(address);
            }
        }
        double lat = Double.parseDouble(query.getOrDefault("centerLat", "0")), lon = Double.parseDouble(query.getOrDefault("centerLon", "0"));
        places.sort((a, b) -> Double.compare(km(lat, lon, a.get("lat").getAsDouble(), a.get("lon").getAsDouble()),
                km(lat, lon, b.get("lat").getAsDouble(), b.get("lon").getAsDouble())));
        for (JsonObject group : flatten(mData.getAsJsonArray("groups"), new ArrayList<>())) {
            if (matches(group, key, "n")) {
                JsonObject found = new JsonObject();
                found.add("i", group.get("i"));
                found.add("n", group.get("n"));
                groups.add(found);
            }
        }
        for (JsonObject region : list("regions")) {
            if (matches(region, key, "n")) regions.add(region);
        }
        JsonObject result = new JsonObject();
        result.add("v", hits(vehicles, limit));
        result.add("a", hits(places, limit).get("l"));
        result.add("g", hits(groups, limit));
        result.add("rg", hits(regions, limit));
        return ok("r", result);
    }

    private static JsonObject hits(List<JsonObject> items, int limit) {
        JsonObject hits = new JsonObject();
        JsonArray shown = new JsonArray();
        items.stream().limit(limit).forEach(shown::add);
        hits.addProperty("h", shown.size());
        hits.addProperty("t", items.size());
        hits.add("l", shown);
        return hits;
    }

    private static List<JsonObject> flatten(JsonArray groups, List<JsonObject> into) {
        for (JsonElement g : groups) {
            into.add(g.getAsJsonObject());
            flatten(g.getAsJsonObject().getAsJsonArray("c"), into);
        }
        return into;
    }

    private static boolean matches(JsonObject item, String key, String... fields) {
        for (String field : fields) {
            if (item.has(field) && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(key))
                return true;
        }
        return false;
    }

    /**
     * Report rows from history: "r" picks the kind through the data's reportTypes (points, speed
     * violations, alarms, daily summaries), "q.n" the devices by node, plate, driver or group id
     * (all when empty), "d.v.s/e" the time range in milliseconds (the last day when absent); Skip
     * and Take page the rows.
     */
    private JsonObject report(JsonObject user, JsonObject request) {
        JsonObject answer = new JsonObject();
        if (user == null || !has(user, "TAKEREPORT")) {
            answer.addProperty("Status", user == null ? BAD_SESSION : NO_RIGHT);
            return answer;
        }
        JsonObject parameters = request.getAsJsonObject("Parameters");
        JsonElement kind = mData.getAsJsonObject("reportTypes").get(parameters.get("r").getAsString());
        if (kind == null) {
            answer.addProperty("Status", INVALID);
            return answer;
        }
        long end = System.currentTimeMillis(), start = end - 86400000L;
        JsonObject dates = parameters.has("d") ? parameters.getAsJsonObject("d").getAsJsonObject("v") : null;
        if (dates != null && dates.has("s") && dates.has("e")) {
            start = dates.getAsJsonArray("s").get(0).getAsLong();
            end = dates.getAsJsonArray("e").get(0).getAsLong();
        }
        List<String> nodes = new ArrayList<>();
        if (parameters.has("q") && parameters.getAsJsonObject("q").has("n"))
            parameters.getAsJsonObject("q").getAsJsonArray("n").forEach(n -> nodes.add(n.getAsString()));
        String[] columns = kind.getAsString().equals("summary") ? new String[]{"Plate", "Node", "Day", "Distance", "MaxSpeed", "IgnitionMinutes"}
                : new String[]{"Plate", "Node", "Date", "Speed", "Package", "Address"};
        JsonArray rows = new JsonArray();
        for (JsonElement d : visibleDevices(user)) {
            JsonObject device = d.getAsJsonObject();
            String node = device.get("ni").getAsString();
            if (!nodes.isEmpty() && !nodes.contains(node) && !nodes.contains(device.get("l").getAsString()) && !nodes.contains(device.get("d").getAsString())
                    && nodes.stream().noneMatch(n -> ("," + device.get("ngi").getAsString() + ",").contains("," + n + ","))) continue;
            List<JsonObject> points = points(node, start, end);
            if (kind.getAsString().equals("summary")) {
                Map<String, List<JsonObject>> days = new LinkedHashMap<>();
                for (JsonObject p : points)
                    days.computeIfAbsent(format(p.get("time").getAsLong()).substring(0, 8), k -> new ArrayList<>()).add(p);
                for (Map.Entry<String, List<JsonObject>> day : days.entrySet()) {
                    double max = day.getValue().stream().mapToDouble(p -> p.get("spd").getAsDouble()).max().orElse(0);
                    rows.add(row(columns, device.get("l").getAsString(), node, day.getKey(), Math.round(distance(day.getValue()) * 100) / 100.0,
                            max, onTime(day.getValue(), false) / 60000));
                }
                continue;
            }
            for (JsonObject p : points) {
                String type = p.get("lpck").getAsString();
                if (kind.getAsString().equals("alarms") && type.equals("MARK")) continue;
                if (kind.getAsString().equals("speed") && p.get("spd").getAsDouble() <= device.get("ms").getAsDouble()) continue;
                rows.add(row(columns, device.get("l").getAsString(), node, format(p.get("time").getAsLong()), p.get("spd").getAsDouble(),
                        type, nearestPlace(p.get("lat").getAsDouble(), p.get("lon").getAsDouble()).get("adr").getAsString()));
            }
        }
        JsonArray columnList = new JsonArray(), page = new JsonArray();
        for (String column : columns) {
            JsonObject c = new JsonObject();
            c.addProperty("DataField", column);
            c.addProperty("Caption", column.replaceAll("([a-z])([A-Z])", "$1 $2"));
            columnList.add(c);
        }
        int skip = request.has("Skip") ? request.get("Skip").getAsInt() : 0;
        int take = request.has("Take") ? request.get("Take").getAsInt() : rows.size();
        for (int i = skip; i < Math.min(rows.size(), skip + take); i++)
            page.add(rows.get(i));
        answer.addProperty("Status", 0);
        answer.add("Columns", columnList);
        answer.add("Data", page);
        return answer;
    }

    private static JsonObject row(String[] columns, Object... values) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < columns.length; i++)
            row.add(columns[i], GSON.toJsonTree(values[i]));
        return row;
    }

    // ---- v4 ----

    private JsonElement v4(String path, JsonObject user, String body, Map<String, String> query) {
        JsonElement request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body);
        JsonObject definitions = mData.getAsJsonObject("definitions");
        switch (path) {
            case "/dvr/status":
                JsonArray cameras = new JsonArray();
                for (JsonElement serial : request.getAsJsonArray()) {
                    for (JsonElement d : visibleDevices(user)) {
                        if (d.getAsJsonObject().has("dvrsn") && d.getAsJsonObject().get("dvrsn").equals(serial))
                            cameras.add(serial);
                    }
                }
                return cameras;
            case "/dvr/url":
                JsonObject dvr = request.getAsJsonObject();
                JsonObject url = new JsonObject();
                for (JsonElement d : visibleDevices(user)) {
                    if (d.getAsJsonObject().has("dvrsn") && d.getAsJsonObject().get("dvrsn").equals(dvr.get("DEVICEID"))) {
                        url.addProperty("URL", "http://127.0.0.1:" + getPort() + "/dvr/" + dvr.get("DEVICEID").getAsString() + "/" + dvr.get("CHANNEL").getAsInt());
                        return url;
                    }
                }
                return v4Error(NOT_FOUND, "DVR not found");
            case "/definitions/list":
                return definitionList(definitions, request.getAsJsonObject());
            case "/definitions/driver":
                return defineDriver(user, definitions, request.getAsJsonObject());
            case "/definitions/plate":
                return definePlate(user, definitions, request.getAsJsonObject());
            case "/definitions/mapdevice":
                if (!has(user, "DEFINENODEMAPPINGS")) return v4Error(NO_RIGHT, "right");
                JsonObject mapped = visibleDevice(user, query.getOrDefault("node", ""));
                if (mapped == null) return v4Error(NOT_FOUND, "node");
                mapped.addProperty("d", query.getOrDefault("driver", ""));
                mapped.addProperty("l", query.getOrDefault("plate", ""));
                return v4Ok(null);
            default:
                return path.startsWith("/vehicle/") ? fullness(path.substring(8), user, request.getAsJsonObject()) : null;
        }
    }

    /**
     * Items of the list "p" that pass every filter in "r" ({n: field, v: value}); a filter on a
     * field the items lack, or with an empty value, passes all.
     */
    private JsonObject definitionList(JsonObject definitions, JsonObject request) {
        JsonArray items = definitions.getAsJsonArray(request.get("p").getAsString());
        if (items == null) return v4Error(INVALID, "list");
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            boolean passes = true;
            if (request.has("r") && request.get("r").isJsonArray()) {
                for (JsonElement f : request.getAsJsonArray("r")) {
                    String field = f.getAsJsonObject().get("n").getAsString().toUpperCase(Locale.ROOT).replace("PLATENO", "PLATE");
                    String value = f.getAsJsonObject().get("v").getAsString();
                    JsonElement actual = item.getAsJsonObject().get(field);
                    if (actual == null || value.isEmpty() || value.equals("null")) continue;
                    passes &= actual.getAsJsonPrimitive().isNumber() ? actual.getAsString().equals(value)
                            : actual.getAsString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
            }
            if (passes) result.add(item);
        }
        JsonObject answer = v4Ok(null);
        answer.add("Data", result);
        answer.addProperty("Count", result.size());
        return answer;
    }

    private JsonObject defineDriver(JsonObject user, JsonObject definitions, JsonObject driver) {
        if (!has(user, "DEFINEDRIVER")) return v4Error(NO_RIGHT, "right");
        if (!driver.has("DRIVER") || driver.get("DRIVER").getAsString().trim().isEmpty()) return v4Error(MISSING, "DRIVER missing");
        int id = driver.has("ID") ? driver.get("ID").getAsInt() : 0;
        JsonArray drivers = definitions.getAsJsonArray("drivers");
        for (JsonElement e : drivers) {
            JsonObject other = e.getAsJsonObject();
            if (other.get("ID").getAsInt() == id) continue;
            for (String unique : new String[]{"DRIVER", "CARDID"}) {
                if (driver.has(unique) && other.has(unique) && !driver.get(unique).getAsString().isEmpty()
                        && other.get(unique).getAsString().equalsIgnoreCase(driver.get(unique).getAsString()))
                    return v4Error(EXISTS, unique + " already exists");
            }
        }
        JsonObject old = find(list(drivers), "ID", String.valueOf(id));
        if (old != null) drivers.remove(old);
        if (id == 0) driver.addProperty("ID", ++mNextId);
        drivers.add(driver);
        if (driver.has("NODE") && visibleDevice(user, driver.get("NODE").getAsString()) != null)
            visibleDevice(user, driver.get("NODE").getAsString()).add("d", driver.get("DRIVER"));
        return v4Ok(driver);
    }

    private JsonObject definePlate(JsonObject user, JsonObject definitions, JsonObject plate) {
        if (!has(user, "DEFINELICENSEPLATE")) return v4Error(NO_RIGHT, "right");
        if (!plate.has("LICENSEPLATE") || plate.get("LICENSEPLATE").getAsString().trim().isEmpty()) return v4Error(MISSING, "LICENSEPLATE missing");
        int id = plate.has("VEHICLEID") ? plate.get("VEHICLEID").getAsInt() : 0;
        JsonArray vehicles = definitions.getAsJsonArray("vehicles");
        for (JsonElement e : vehicles) {
            if (e.getAsJsonObject().get("ID").getAsInt() != id && e.getAsJsonObject().get("PLATE").getAsString().equalsIgnoreCase(plate.get("LICENSEPLATE").getAsString())) {
                JsonObject answer = v4Error(EXISTS, "plate exists");
                answer.getAsJsonObject("Error").addProperty("Status", 101);
                return answer;
            }
        }
        JsonObject vehicle = find(list(vehicles), "ID", String.valueOf(id));
        if (vehicle == null) {
            vehicle = new JsonObject();
            vehicle.addProperty("ID", id == 0 ? ++mNextId : id);
            vehicles.add(vehicle);
        }
        vehicle.add("PLATE", plate.get("LICENSEPLATE"));
        for (String key : new String[]{"BRANDID", "MODELID", "FUELTYPEID", "MODELYEAR", "FUELTANKVOLUME", "DVRID"}) {
            if (plate.has(key)) vehicle.add(key, plate.get(key));
        }
        plate.add("VEHICLEID", vehicle.get("ID"));
        if (plate.has("NODE") && visibleDevice(user, plate.get("NODE").getAsString()) != null)
            visibleDevice(user, plate.get("NODE").getAsString()).add("l", plate.get("LICENSEPLATE"));
        return v4Ok(plate);
    }

    /**
     * Who drives a vehicle and its load ("fe" on the device): state, set or unset the driver, load
     * and unload.
     */
    private JsonObject fullness(String name, JsonObject user, JsonObject request) {
        if (!has(user, "FULLEMPTY")) return v4Error(NO_RIGHT, "right");
        String username = user.get("un").getAsString();
        if (name.equals("/driver/unset") || name.equals("/unload")) {
            for (JsonElement d : visibleDevices(user)) {
                JsonObject state = d.getAsJsonObject().getAsJsonObject("fe");
                if (state == null) continue;
                if (name.equals("/unload") && request.has("LOADID") && request.get("LOADID").equals(state.get("LOADID"))) {
                    for (String key : new String[]{"LOADID", "LOADTYPE", "LOADAMOUNT", "LOADUNIT", "LOADDESCRIPTION"})
                        state.remove(key);
                    return v4Ok(null);
                }
                if (name.equals("/driver/unset") && state.has("DRIVERUSERNAME") && state.get("DRIVERUSERNAME").getAsString().equals(username))
                    state.remove("DRIVERUSERNAME");
            }
            return name.equals("/unload") ? v4Error(NOT_FOUND, "load") : v4Ok(null);
        }
        JsonObject device = visibleDevice(user, request.has("NODEID") ? request.get("NODEID").getAsString() : "");
        if (device == null) return v4Error(NOT_FOUND, "node");
        if (!device.has("fe")) device.add("fe", new JsonObject());
        JsonObject state = device.getAsJsonObject("fe");
        switch (name) {
            case "/fullness":
                return v4Ok(state.has("DRIVERUSERNAME") || state.has("LOADID") ? state : null);
            case "/driver/set":
                if (state.has("DRIVERUSERNAME") && !state.get("DRIVERUSERNAME").getAsString().equals(username))
                    return v4Error(WRONG_PASSWORD, "in use");
                fullness("/driver/unset", user, request);
                state.addProperty("DRIVERUSERNAME", username);
                state.addProperty("DRIVERFULLNAME", username);
                return v4Ok(null);
            case "/load":
                state.addProperty("LOADID", request.has("LOADID") && !request.get("LOADID").isJsonNull() ? request.get("LOADID").getAsInt() : ++mNextId);
                for (String key : new String[]{"LOADTYPE", "LOADAMOUNT", "LOADDESCRIPTION"})
                    state.add(key, request.has(key) ? request.get(key) : JsonNull.INSTANCE);
                state.add("LOADUNIT", request.get("LOADUNIT"));
                JsonObject record = new JsonObject();
                record.add("LOADID", state.get("LOADID"));
                return v4Ok(record);
            default:
                return null;
        }
    }

    private static JsonObject v4Ok(JsonObject record) {
        JsonObject answer = new JsonObject();
        answer.addProperty("HasError", false);
        answer.addProperty("Status", 0);
        if (record != null) answer.add("Record", record);
        return answer;
    }

    private static JsonObject v4Error(int status, String message) {
        JsonObject answer = new JsonObject(), error = new JsonObject();
        error.addProperty("Status", status);
        error.addProperty("Message", message);
        answer.addProperty("HasError", true);
        answer.addProperty("Status", status);
        answer.add("Error", error);
        return answer;
    }

    // ---- data ----

    static JsonObject error(int code) {
        JsonObject error = new JsonObject();
        error.addProperty("c", code);
        error.addProperty("m", "error " + code);
        return ok("e", error);
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject answer = new JsonObject();
        answer.add(key, value);
        return answer;
    }

    List<JsonObject> list(String key) {
        return list(mData.getAsJsonArray(key));
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> items = new ArrayList<>();
        array.forEach(e -> items.add(e.getAsJsonObject()));
        return items;
    }

    private static JsonObject find(Iterable<?> items, String key, String value) {
        for (Object item : items) {
            JsonObject o = item instanceof JsonObject ? (JsonObject) item : ((JsonElement) item).getAsJsonObject();
            if (value != null && o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    static boolean has(JsonObject user, String right) {
        JsonElement value = user.getAsJsonObject("rght").get(right);
        return value != null && (value.getAsJsonPrimitive().isBoolean() ? value.getAsBoolean() : value.getAsInt() == 1);
    }

    /**
     * The user's devices ("nodes", all when absent), with the date of devices that don't move.
     */
    JsonArray visibleDevices(JsonObject user) {
        JsonArray devices = new JsonArray();
        for (JsonObject device : list("devices")) {
            if (!user.has("nodes") || user.getAsJsonArray("nodes").contains(device.get("ni")))
                devices.add(device);
        }
        return devices;
    }

    JsonObject visibleDevice(JsonObject user, String node) {
        return find(visibleDevices(user), "ni", node);
    }

    List<JsonObject> track(String node) {
        JsonArray track = mData.getAsJsonObject("history").getAsJsonArray(node);
        return track == null ? new ArrayList<>() : list(track);
    }

    private List<JsonObject> points(String node, long start, long end) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject p : track(node)) {
            long time = p.get("time").getAsLong();
            if (time >= start && time <= end) points.add(p);
        }
        return points;
    }

    JsonObject nearestPlace(JsonObject device) {
        return nearestPlace(device.get("lat").getAsDouble(), device.get("lon").getAsDouble());
    }

    JsonObject nearestPlace(double lat, double lon) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonObject place : list("places")) {
            double d = km(lat, lon, place.get("lat").getAsDouble(), place.get("lon").getAsDouble());
            if (d < best) {
                best = d;
                nearest = place;
            }
        }
        return nearest;
    }

    static double distance(List<JsonObject> points) {
        double total = 0;
        for (int i = 1; i < points.size(); i++) {
            total += km(points.get(i - 1).get("lat").getAsDouble(), points.get(i - 1).get("lon").getAsDouble(),
                    points.get(i).get("lat").getAsDouble(), points.get(i).get("lon").getAsDouble());
        }
        return total;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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

    private JsonObject alarmPackage(JsonObject point) {
        JsonObject alarm = new JsonObject();
        alarm.add("lpck", point.get("lpck"));
        alarm.addProperty("dat", format(point.get("time").getAsLong()));
        alarm.add("lat", point.get("lat"));
        alarm.add("lon", point.get("lon"));
        alarm.add("spd", point.get("spd"));
        alarm.add("adr", nearestPlace(point.get("lat").getAsDouble(), point.get("lon").getAsDouble()).get("adr"));
        return alarm;
    }

    /**
     * Moves every device with a history track to its next point, now, and sends it as PLOG.
     */
    private synchronized void playTracks() {
        for (JsonObject device : list("devices")) {
            String node = device.get("ni").getAsString();
            List<JsonObject> track = track(node);
            if (track.isEmpty()) continue;
            int index = (mTrackIndex.getOrDefault(node, -1) + 1) % track.size();
            mTrackIndex.put(node, index);
            JsonObject point = track.get(index);
            double moved = km(device.get("lat").getAsDouble(), device.get("lon").getAsDouble(), point.get("lat").getAsDouble(), point.get("lon").getAsDouble());
            device.addProperty("odo", Math.round((device.get("odo").getAsDouble() + moved) * 10) / 10.0);
            for (String key : new String[]{"lat", "lon", "spd", "cor", "ign"})
                device.add(key, point.get(key));
            device.addProperty("dat", format(System.currentTimeMillis()));
            mNode.send(node, NodeServer.plog(device, nearestPlace(device), point.get("lpck").getAsString(), ""));
        }
    }

    // ---- images ----

    private synchronized byte[] tile(int shade) {
        return mImages.computeIfAbsent("tile" + shade, k -> png(256, shade == 0 ? new Color(0xEEF0E6) : new Color(0xE4E8DC), new Color(0xC8CCC0)));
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
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
