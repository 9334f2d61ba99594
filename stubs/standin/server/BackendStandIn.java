// Stand-in for the app's backend (Constant.PROJECT_ROOT_URL/api/...), the weather lookup
// (BuildConfig.WEATHER_API_URL) and the country lookup (Constant.REGION_DETECTION), for tests and
// local runs: a small HTTP server on 127.0.0.1 that keeps accounts and what they upload in memory
// and answers from that and from the data it is given at start. The app reaches it through the
// system property NetworkManager.SERVER_PROPERTY ("drasalin.server") set to origin().
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendStandIn {

    /** Row kinds: download path, JSON key, then the fields that identify a row (an upload replaces it). */
    private static final String[][] KINDS = {
            {"sports-data", "sports_data", "bracelet_data_created_at", "exercise_type"},
            {"sleep-data", "sleep_data", "start_time"},
            {"heartrate-data", "heartrate_data", "bracelet_data_created_at"},
            {"spo2-data", "spo2_data", "bracelet_data_created_at"},
            {"hrv-data", "hrv_data", "bracelet_data_created_at"},
            {"daily-bracelet-data", "daily_bracelet_data", "date"},
            {"exercise-session", "exercise_sessions", "uuid"},
            {"award", "award", "award_date"},
            {"special-award", "special_award", "award_type"},
            {"game-data", "game_objects", "uuid"}};
    private static final String[] BASIC_KEYS = {"email", "password", "uuid", "version", "bundle_id", "lang"};
    private static final int PAGE = 1000;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer http;
    /** weather {temp_C, humidity, weatherCode}, country, app_version {min_version, current_version, url},
     *  game_locations [...], domains {"mail domain": {domain, role, category, event_start_date, event_end_date}}. */
    private final JSONObject given;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<Integer, JSONObject> challenges = new TreeMap<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private int nextId = 1;
    private long lastStamp;

    private static final class Account {
        JSONObject user;
        String passwordHash;
        JSONObject personal = new JSONObject();
        JSONArray devices = new JSONArray();
        JSONObject care = new JSONObject();
        Map<String, List<JSONObject>> rows = new HashMap<>();
        List<JSONObject> photos = new ArrayList<>();
        String thumbnail;
    }

    private BackendStandIn(int port, JSONObject given) throws IOException {
        this.given = given;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts on port (0 picks a free one) with the data it is given. */
    public static BackendStandIn start(int port, JSONObject given) throws IOException {
        return new BackendStandIn(port, given);
    }

    /** Args: port [file with the given data as JSON]. Prints the origin to point the app at. */
    public static void main(String[] args) throws Exception {
        JSONObject given = args.length > 1 ? new JSONObject(new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8)) : new JSONObject();
        System.out.println(start(Integer.parseInt(args[0]), given).origin());
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last mail sent to this address (the password-reset link), or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email.toLowerCase());
    }

    /** The push token last registered for a device, or null. */
    public synchronized String pushToken(String deviceUuid) {
        return pushTokens.get(deviceUuid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int code = 200;
        try {
            synchronized (this) {
                if (path.startsWith("/app/media/") && media.containsKey(path)) {
                    body = media.get(path);
                    type = "image/jpeg";
                } else if (path.equals("/json")) {
                    body = new JSONObject().put("ip", "127.0.0.1").put("country", given.getString("country")).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.endsWith("/weather.ashx")) {
                    body = weather(exchange.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/app/api/")) {
                    String name = path.substring("/app/api/".length()).replaceAll("/$", "");
                    body = api(name, request(exchange.getRequestBody())).toString().getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new IllegalArgumentException(path);
                }
            }
        } catch (Exception e) {
            code = 404;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The body is json=<url-encoded JSON> (as the app sends it) or plain JSON. */
    private static JSONObject request(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String text = bytes.toString("UTF-8").trim();
        if (text.startsWith("json=")) {
            text = URLDecoder.decode(text.substring(5), "UTF-8");
        }
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private JSONObject weather(String query) throws IOException, JSONException {
        JSONObject now = given.getJSONObject("weather");
        String place = "";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("q=")) {
                place = URLDecoder.decode(pair.substring(2), "UTF-8");
            }
        }
        // Only temperature, humidity and weather code are given, and they are the same for every
        // place; the place from the q parameter is just echoed back under request.query, where a
        // real weather lookup answers with the conditions at that place.
        JSONObject condition = new JSONObject().put("temp_C", now.getString("temp_C")).put("humidity", now.getString("humidity"))
                .put("weatherCode", now.getString("weatherCode"));
        return new JSONObject().put("data", new JSONObject().put("request", new JSONArray().put(new JSONObject().put("query", place)))
                .put("current_condition", new JSONArray().put(condition)));
    }

    private static JSONObject reply(int status, String description) throws JSONException {
        return new JSONObject().put("status", status).put("description", description);
    }

    private static JSONObject ok() throws JSONException {
        return reply(200, "OK");
    }

    private JSONObject api(String name, JSONObject req) throws Exception {
        switch (name) {
            case "register":
                return register(req);
            case "register-device": {
                String uuid = req.optString("uuid");
                return ok().put("uuid", uuid.isEmpty() ? UUID.randomUUID().toString().toUpperCase() : uuid);
            }
            case "register-gcm":
                pushTokens.put(req.optString("device_uuid"), req.optString("gcm_regid"));
                return ok();
            case "app-version-android":
                return given.has("app_version") ? merge(ok(), given.getJSONObject("app_version")) : reply(404, "No version published");
            case "game-locations":
                return ok().put("locations", given.optJSONArray("game_locations") == null ? new JSONArray() : given.getJSONArray("game_locations"));
            case "request-password-reset":
                return requestReset(req.optString("email").trim().toLowerCase());
            case "reset-password": {
                Account account = accounts.get(resetTokens.remove(req.optString("token")));
                if (account == null || req.optString("password").isEmpty()) {
                    return reply(400, "This reset link is no longer valid.");
                }
                account.passwordHash = hash(req.getString("password"));
                return ok();
            }
        }
        Account me = accounts.get(req.optString("email").toLowerCase());
        if (me == null || !me.passwordHash.equals(hash(req.optString("password")))) {
            return reply(401, "Wrong e-mail or password.");
        }
        for (String[] kind : KINDS) {
            if (name.equals("upload-" + kind[0])) {
                return store(me, kind, req.optJSONArray(kind[1]));
            }
            if (name.equals(kind[0]) || name.equals(kind[0] + "-ver2")) {
                return list(me, kind[1], req.optString("last_downloaded_date"));
            }
        }
        switch (name) {
            case "login":
            case "logout":
                return ok();
            case "user":
                return ok().put("user", me.user);
            case "request-remove-account":
                accounts.remove(me.user.getString("email"));
                for (JSONObject challenge : challenges.values()) {
                    challenge.put("members", without(members(challenge), me.user.getInt("user_id")));
                }
                return ok();
            case "update-username":
                if (req.optString("new_name").trim().isEmpty()) {
                    return reply(400, "The name cannot be empty.");
                }
                me.user.put("user_name", req.getString("new_name").trim());
                return ok();
            case "upload-avatar":
                me.thumbnail = keep(req.getString("avatar"));
                return ok().put("thumbnail_url", me.thumbnail);
            case "personal-info":
                return merge(ok(), me.personal).put("thumbnail_url", me.thumbnail == null ? JSONObject.NULL : me.thumbnail)
                        .put("active_device_id", activeDevice(me));
            case "upload-personal-info":
                if (newer(req, me.personal)) {
                    me.personal = merge(new JSONObject(), req);
                    for (String key : BASIC_KEYS) {
                        me.personal.remove(key);
                    }
                    me.personal.put("updated_at", stamp());
                }
                return ok();
            case "pair-peripheral":
                return pairDevices(me, req.optJSONArray("peripherals"));
            case "active-device":
                return ok().put("peripherals", me.devices).put("active_device_id", activeDevice(me));
            case "upload-caring-reminders":
                if (newer(req, me.care)) {
                    me.care = new JSONObject().put("caring_reminders", req.optJSONArray("caring_reminders"))
                            .put("app_update_time", req.opt("app_update_time"));
                }
                return ok();
            case "caring-reminders":
                return merge(ok(), me.care);
            case "upload-game-photo":
                return uploadPhoto(me, req);
            case "game-photos":
                return ok().put("photos", new JSONArray(me.photos));
            case "game-leaderboard-a":
                return schoolBoard(me);
            case "game-leaderboard-b":
                return ok().put("data", html("Parent-child leaderboard", "Levels completed", levelsCompleted()));
            case "game-leaderboard-c":
                return ok().put("data", html("Inter-school leaderboard", "Average level", schoolLevels()));
            default:
                return challengeApi(name, me, req);
        }
    }

    private JSONObject register(JSONObject req) throws JSONException {
        String email = req.optString("email").trim().toLowerCase();
        if (email.indexOf('@') < 1 || req.optString("password").isEmpty()) {
            return reply(400, "An e-mail address and a password are needed.");
        }
        if (accounts.containsKey(email)) {
            return reply(400, "This e-mail address is already registered.");
        }
        Account account = new Account();
        account.user = new JSONObject().put("user_id", nextId++).put("user_name", req.optString("username", email)).put("email", email)
                .put("domain", 0).put("role", 0);
        JSONObject domains = given.optJSONObject("domains");
        if (domains != null && domains.has(email.substring(email.indexOf('@') + 1))) {
            merge(account.user, domains.getJSONObject(email.substring(email.indexOf('@') + 1)));
        }
        account.passwordHash = hash(req.getString("password"));
        accounts.put(email, account);
        return ok();
    }

    private JSONObject requestReset(String email) throws JSONException {
        if (!accounts.containsKey(email)) {
            return reply(404, "No account uses this e-mail address.");
        }
        String token = UUID.randomUUID().toString();
        resetTokens.put(token, email);
        // The reset link is only kept in memory for lastMail to read; no mail leaves this server,
        // unlike a real password-reset request, which mails the link to the account's address.
        mails.put(email, "Reset your password: drasalin://reset/" + token);
        return ok();
    }

    /** Keeps the rows, each stamped with this upload's server time; a row with the same identity is replaced. */
    private JSONObject store(Account me, String[] kind, JSONArray rows) throws JSONException {
        List<JSONObject> stored = me.rows.computeIfAbsent(kind[1], k -> new ArrayList<>());
        String stamp = stamp();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = normalize(rows.getJSONObject(i)).put("updated_at", stamp);
            stored.removeIf(old -> identity(old, kind).equals(identity(row, kind)));
            stored.add(row);
        }
        return ok();
    }

    /** A server row always has a device uuid (empty when none) and an is_valid flag (default 1) where the app reads them. */
    private static JSONObject normalize(JSONObject row) throws JSONException {
        if (row.has("device_uuid") && row.isNull("device_uuid")) {
            row.put("device_uuid", "");
        }
        if (row.has("bracelet_data_created_at") && row.has("steps") && !row.has("is_valid")) {
            row.put("is_valid", 1);
        }
        JSONArray minutes = row.optJSONArray("minutes_data");
        for (int i = 0; minutes != null && i < minutes.length(); i++) {
            normalize(minutes.getJSONObject(i));
        }
        return row;
    }

    private static String identity(JSONObject row, String[] kind) {
        StringBuilder id = new StringBuilder();
        for (int i = 2; i < kind.length; i++) {
            id.append(row.opt(kind[i])).append('|');
        }
        return id.toString();
    }

    /** Rows stamped after since, oldest first, a page at a time (never splitting one stamp). */
    private JSONObject list(Account me, String key, String since) throws JSONException {
        Instant after = time(since) == null ? Instant.EPOCH : time(since);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : me.rows.getOrDefault(key, new ArrayList<>())) {
            if (time(row.getString("updated_at")).isAfter(after)) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing(row -> row.optString("updated_at")));
        int end = Math.min(PAGE, rows.size());
        while (end < rows.size() && rows.get(end).optString("updated_at").equals(rows.get(end - 1).optString("updated_at"))) {
            end++;
        }
        JSONObject reply = ok().put(key, new JSONArray(rows.subList(0, end))).put("has_more", end < rows.size() ? 1 : 0);
        return end == 0 ? reply : reply.put("updated_at", rows.get(end - 1).getString("updated_at"));
    }

    private static boolean newer(JSONObject incoming, JSONObject stored) {
        Instant in = time(incoming.optString("app_update_time"));
        Instant old = time(stored.optString("app_update_time"));
        return old == null || (in != null && !in.isBefore(old));
    }

    /** The app lists its devices, then the active one again with its mac_address. */
    private JSONObject pairDevices(Account me, JSONArray peripherals) throws JSONException {
        Map<String, JSONObject> devices = new LinkedHashMap<>();
        for (int i = 0; peripherals != null && i < peripherals.length(); i++) {
            JSONObject device = peripherals.getJSONObject(i);
            devices.put(device.optString("uuid"), device);
        }
        me.devices = new JSONArray(devices.values());
        return ok();
    }

    private static Object activeDevice(Account me) throws JSONException {
        Object active = JSONObject.NULL;
        for (int i = 0; i < me.devices.length(); i++) {
            if (me.devices.getJSONObject(i).has("mac_address")) {
                active = me.devices.getJSONObject(i).getString("uuid");
            }
        }
        return active;
    }

    private JSONObject uploadPhoto(Account me, JSONObject req) throws JSONException {
        String location = req.optString("location_uuid");
        JSONObject photo = null;
        for (JSONObject old : me.photos) {
            if (old.getString("location_uuid").equals(location)) {
                photo = old;
            }
        }
        if (req.has("photo_desc")) {
            if (photo == null) {
                return reply(404, "There is no photo at this spot yet.");
            }
            return ok().put("game_photo", photo.put("photo_desc", req.getString("photo_desc")));
        }
        JSONObject spot = null;
        JSONArray spots = given.optJSONArray("game_locations");
        for (int i = 0; spots != null && i < spots.length(); i++) {
            if (spots.getJSONObject(i).optString("uuid").equals(location)) {
                spot = spots.getJSONObject(i);
            }
        }
        if (spot == null || !req.has("game_photo")) {
            return reply(404, "Unknown spot.");
        }
        me.photos.remove(photo);
        photo = new JSONObject().put("url", keep(req.getString("game_photo"))).put("name_en", spot.opt("name_en")).put("name_zh", spot.opt("name_zh"))
                .put("created_at", stamp()).put("location_uuid", location);
        me.photos.add(photo);
        return ok().put("game_photo", photo);
    }

    /** Stores a base64 picture and returns the URL it is served at. */
    private String keep(String base64) {
        String path = "/app/media/" + UUID.randomUUID() + ".jpg";
        media.put(path, Base64.getDecoder().decode(base64));
        return origin() + path;
    }

    // ---------------------------------------------------------------- hero game boards

    /** Each player's running (latest) game. */
    private Map<Account, JSONObject> games() {
        Map<Account, JSONObject> games = new LinkedHashMap<>();
        for (Account account : accounts.values()) {
            for (JSONObject game : account.rows.getOrDefault("game_objects", new ArrayList<>())) {
                JSONObject best = games.get(account);
                if (best == null || game.optString("app_update_time").compareTo(best.optString("app_update_time")) > 0) {
                    games.put(account, game);
                }
            }
        }
        return games;
    }

    private static int level(JSONObject game) {
        return game.optInt("current_training_level") + 1;
    }

    private JSONObject schoolBoard(Account me) throws JSONException {
        List<Map.Entry<Account, JSONObject>> ranked = new ArrayList<>(games().entrySet());
        ranked.sort((a, b) -> level(b.getValue()) != level(a.getValue()) ? level(b.getValue()) - level(a.getValue())
                : b.getValue().optInt("current") - a.getValue().optInt("current"));
        JSONArray all = new JSONArray();
        JSONArray mine = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) {
            String player = ranked.get(i).getKey().user.getString("user_name");
            JSONArray row = new JSONArray().put(String.valueOf(i + 1)).put(player).put(player).put(String.valueOf(level(ranked.get(i).getValue())));
            all.put(row);
            if (ranked.get(i).getKey() == me) {
                mine.put(row);
            }
        }
        return ok().put("rankings", new JSONArray()
                .put(new JSONObject().put("headings_en", new JSONArray().put("Your Rank").put("Level"))
                        .put("headings_zh", new JSONArray().put("你的排名").put("等級")).put("data", mine))
                .put(new JSONObject().put("headings_en", new JSONArray().put("Ranking").put("Level"))
                        .put("headings_zh", new JSONArray().put("排名").put("等級")).put("data", all)));
    }

    private Map<String, Double> levelsCompleted() {
        Map<String, Double> board = new LinkedHashMap<>();
        for (Map.Entry<Account, JSONObject> entry : games().entrySet()) {
            JSONArray levels = entry.getValue().optJSONArray("completed_levels");
            board.put(entry.getKey().user.optString("user_name"), levels == null ? 0.0 : levels.length());
        }
        return board;
    }

    /** Players grouped by the domain of their e-mail address. */
    private Map<String, Double> schoolLevels() {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (Map.Entry<Account, JSONObject> entry : games().entrySet()) {
            String email = entry.getKey().user.optString("email");
            double[] sum = sums.computeIfAbsent(email.substring(email.indexOf('@') + 1), k -> new double[2]);
            sum[0] += level(entry.getValue());
            sum[1]++;
        }
        Map<String, Double> board = new LinkedHashMap<>();
        sums.forEach((school, sum) -> board.put(school, Math.round(sum[0] / sum[1] * 10) / 10.0));
        return board;
    }

    private static String html(String title, String column, Map<String, Double> board) {
        List<Map.Entry<String, Double>> rows = new ArrayList<>(board.entrySet());
        rows.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        StringBuilder page = new StringBuilder("<html><body><h3>").append(title).append("</h3><table><tr><th>#</th><th></th><th>")
                .append(column).append("</th></tr>");
        for (int i = 0; i < rows.size(); i++) {
            double value = rows.get(i).getValue();
            page.append("<tr><td>").append(i + 1).append("</td><td>").append(rows.get(i).getKey().replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</td><td>").append(value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value)).append("</td></tr>");
        }
        return page.append("</table></body></html>").toString();
    }

    // ---------------------------------------------------------------- friend challenges

    private JSONObject challengeApi(String name, Account me, JSONObject req) throws JSONException {
        int uid = me.user.getInt("user_id");
        if (name.equals("create-challenge")) {
            JSONObject challenge = merge(new JSONObject(), req.getJSONObject("challenge")).put("challenge_id", nextId++)
                    .put("created_by", uid).put("members", new JSONArray().put(uid)).put("cancelled", false);
            challenge.remove("user_challenge_detail");
            challenges.put(challenge.getInt("challenge_id"), challenge);
            return ok().put("challenge", view(challenge));
        }
        if (name.equals("all-challenges-ver2") || name.equals("ended-challenges")) {
            JSONArray list = new JSONArray();
            for (JSONObject challenge : challenges.values()) {
                int status = status(challenge);
                if (members(challenge).contains(uid) && (name.equals("ended-challenges") ? status == 2 : status < 2)) {
                    list.put(view(challenge));
                }
            }
            return ok().put("challenges", list);
        }
        JSONObject sent = req.optJSONObject("challenge");
        JSONObject challenge = challenges.get(sent != null ? sent.optInt("challenge_id") : req.optInt("challenge_id"));
        if (challenge == null || challenge.getBoolean("cancelled")) {
            return reply(404, "This challenge has been cancelled.");
        }
        boolean creator = challenge.getInt("created_by") == uid;
        List<Integer> members = members(challenge);
        switch (name) {
            case "challenge-details":
                return members.contains(uid) ? ok().put("challenge", view(challenge)) : reply(403, "You are not in this challenge.");
            case "update-challenge":
                if (!creator) {
                    return reply(403, "Only the creator can change this challenge.");
                }
                for (String key : new String[]{"name", "start_date", "end_date", "target_value_light", "target_value_medium", "target_value_high", "type", "timezone_offset"}) {
                    challenge.put(key, sent.opt(key));
                }
                return ok().put("challenge", view(challenge));
            case "join-user-challenge":
                if (status(challenge) == 2) {
                    return reply(400, "This challenge has ended.");
                }
                if (!members.contains(uid)) {
                    challenge.getJSONArray("members").put(uid);
                }
                return ok();
            case "remove-friend":
                if (!creator || !members.contains(req.optInt("user_id")) || req.optInt("user_id") == uid) {
                    return reply(403, "Only the creator can remove a friend.");
                }
                challenge.put("members", without(members, req.getInt("user_id")));
                return ok();
            case "remove-self":
                if (!members.contains(uid)) {
                    return reply(403, "You are not in this challenge.");
                }
                challenge.put("members", without(members, uid));
                return ok();
            case "cancel-challenge":
                if (!creator) {
                    return reply(403, "Only the creator can cancel this challenge.");
                }
                challenge.put("cancelled", true);
                return ok();
            default:
                throw new IllegalArgumentException(name);
        }
    }

    private static List<Integer> members(JSONObject challenge) {
        List<Integer> members = new ArrayList<>();
        JSONArray ids = challenge.optJSONArray("members");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            members.add(ids.optInt(i));
        }
        return members;
    }

    private static JSONArray without(List<Integer> members, int uid) {
        members.remove(Integer.valueOf(uid));
        return new JSONArray(members);
    }

    /** 3 cancelled, else 0 before the start, 1 until the end, 2 after. */
    private static int status(JSONObject challenge) throws JSONException {
        Instant now = Instant.now();
        if (challenge.getBoolean("cancelled")) {
            return 3;
        }
        return now.isBefore(time(challenge.optString("start_date"))) ? 0 : now.isBefore(time(challenge.optString("end_date"))) ? 1 : 2;
    }

    /** The challenge as the app reads it, its members ranked by the sports data they uploaded for its dates. */
    private JSONObject view(JSONObject challenge) throws JSONException {
        Instant start = time(challenge.optString("start_date"));
        Instant end = time(challenge.optString("end_date"));
        int type = challenge.optInt("type");
        int light = challenge.optInt("target_value_light");
        double days = Math.max(1, Math.ceil((end.toEpochMilli() - start.toEpochMilli()) / 86400000.0));
        List<JSONObject> details = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (!members(challenge).contains(account.user.getInt("user_id"))) {
                continue;
            }
            int[] sum = new int[5];
            for (JSONObject row : account.rows.getOrDefault("sports_data", new ArrayList<>())) {
                Instant at = time(row.optString("bracelet_data_created_at"));
                if (at != null && !at.isBefore(start) && at.isBefore(end)) {
                    String[] keys = {"steps", "distance", "low_intensity_time", "medium_intensity_time", "high_intensity_time"};
                    for (int i = 0; i < keys.length; i++) {
                        sum[i] += row.optInt(keys[i]);
                    }
                }
            }
            double done = type == 0 ? ratio(sum[1], light) : type == 1 ? ratio(sum[0], light)
                    : type == 3 ? ratio((sum[3] + sum[4]) / days, light)
                    : (ratio(sum[2], light) + ratio(sum[3], challenge.optInt("target_value_medium")) + ratio(sum[4], challenge.optInt("target_value_high"))) / 3;
            details.add(new JSONObject().put("user_id", account.user.getInt("user_id")).put("user_name", account.user.optString("user_name"))
                    .put("user_photo_path", account.thumbnail == null ? JSONObject.NULL : account.thumbnail)
                    .put("steps", sum[0]).put("distance", sum[1]).put("low_intensity_hour", sum[2]).put("medium_intensity_hour", sum[3])
                    .put("high_intensity_hour", sum[4]).put("percentage", (int) Math.round(done * 100)));
        }
        details.sort((a, b) -> b.optInt("percentage") != a.optInt("percentage") ? b.optInt("percentage") - a.optInt("percentage")
                : b.optInt("steps") - a.optInt("steps"));
        for (int i = 0; i < details.size(); i++) {
            details.get(i).put("rank", i + 1);
        }
        JSONObject view = merge(new JSONObject(), challenge).put("status", status(challenge)).put("user_challenge_detail", new JSONArray(details));
        view.remove("members");
        view.remove("cancelled");
        return view;
    }

    private static double ratio(double value, int target) {
        return target <= 0 ? 0 : Math.min(1, value / target);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    /** Server time, strictly increasing, as the app writes dates. */
    private String stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return STAMP.format(Instant.ofEpochMilli(lastStamp));
    }

    private static Instant time(String text) {
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
