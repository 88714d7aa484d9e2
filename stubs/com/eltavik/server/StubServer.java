/*
 * Stand-in for the app's REST server (not part of the app): a small working replacement on
 * 127.0.0.1 (JDK com.sun.net.httpserver + gson) serving every path the app calls. Accounts and
 * sessions live in memory (session cookie "sessionid"); the catalog comes from the data file named
 * by the system property eltavik.server.data (default stubs/data/server.json). The app finds it
 * through eltavik.api.url = url(). Each answered request is logged as "METHOD path?query -> status".
 */
package com.eltavik.server;

import static com.eltavik.server.StubCatalog.obj;
import static com.eltavik.server.StubCatalog.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    static final int NEWS_PAGE = 8;
    static final int INSPIRATIONS_PAGE = 10;
    private static final String JSON = "application/json; charset=utf-8";
    private static final byte[] PNG = StubFiles.png(16, 0x4a6b8a);

    private record Reply(int status, String type, byte[] body, String cookie) {
    }

    private static final class Account {
        final String uuid;
        final String email;
        final String password;
        final String profile;
        /** Saved inspirations as [sort value, uuid], oldest first. */
        final List<Object[]> saved = new ArrayList<>();

        Account(String email, String password, String profile) {
            this.uuid = UUID.nameUUIDFromBytes(("user:" + key(email)).getBytes(StandardCharsets.UTF_8)).toString();
            this.email = email;
            this.password = password;
            this.profile = profile;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubCatalog catalog;
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private volatile PrintStream echo;
    private long lastSort;

    /** Starts the server on 127.0.0.1 (port 0: any free port), its catalog read from the data file. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(dataPath())), StandardCharsets.UTF_8))
                .getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        catalog = new StubCatalog(data, port());
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            Account account = new Account(str(a, "email"), str(a, "password"), str(a, "profile"));
            accounts.put(key(account.email), account);
            for (JsonElement uuid : a.getAsJsonArray("saved")) {
                account.saved.add(new Object[] {nextSort(), uuid.getAsString()});
            }
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        // started from a daemon thread, so the server's dispatcher thread is a daemon too
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String dataPath() {
        return System.getProperty("eltavik.server.data", "stubs/data/server.json");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/", the value for eltavik.api.url. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The request lines answered so far, oldest first. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /** The request lines answered since the last call (or the start), then forgets them. */
    public List<String> takeLog() {
        synchronized (log) {
            List<String> lines = new ArrayList<>(log);
            log.clear();
            return lines;
        }
    }

    /** Prints each request line as it is answered ("[server] ..."), or stops printing with null. */
    public StubServer echo(PrintStream out) {
        echo = out;
        return this;
    }

    /** Runs the server on the port given (default 8080) until the process ends. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).echo(System.out);
        System.out.println("Stand-in REST server at " + server.url() + " (data " + dataPath() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String line = ex.getRequestMethod() + " " + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            form(uri.getRawQuery(), params);
            form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            reply = answer(ex.getRequestMethod(), uri.getPath(), params, session(ex));
        } catch (NumberFormatException e) {
            reply = error(400, "Bad number: " + e.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, e.toString());
        }
        log.add(line + " -> " + reply.status());
        PrintStream out = echo;
        if (out != null) {
            out.println("[server] " + line + " -> " + reply.status());
        }
        if (reply.cookie() != null) {
            ex.getResponseHeaders().add("Set-Cookie", reply.cookie());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(reply.body());
        }
    }

    private static void form(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static String session(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                if (cookie.trim().startsWith("sessionid=")) {
                    return cookie.trim().substring("sessionid=".length());
                }
            }
        }
        return null;
    }

    private synchronized Reply answer(String method, String path, Map<String, String> p, String token) {
        String[] s = Arrays.stream(path.split("/")).filter(x -> !x.isEmpty()).toArray(String[]::new);
        Account me = token == null ? null : sessions.get(token);
        String id = s.length > 1 ? s[1] : "";
        String kind = catalog.kind(id);
        switch (method + " " + (s.length == 0 ? "" : s[0]) + "/" + s.length) {
            case "POST account/2":
                switch (id) {
                    case "signup":
                        return signup(p);
                    case "signin":
                        return signin(p);
                    case "signout":
                        sessions.remove(token);
                        return new Reply(200, JSON, bytes(obj("status", "success", "message", "Signed out.")),
                                "sessionid=; Path=/; Max-Age=0");
                    default:
                        break;
                }
                break;
            case "POST account/3":
                if (id.equals("signup") && s[2].equals("facebook")) {
                    return facebookSignup(p);
                }
                break;
            case "GET user/1":
                return me == null ? error(403, "Authentication credentials were not provided.") : json(200, user(me));
            case "GET news/1": {
                JsonArray events = new JsonArray();
                for (Object[] e : page(catalog.news, p.get("before"), p.get("after"), NEWS_PAGE)) {
                    String uuid = (String) e[1];
                    events.add(obj("box_type", "new_" + catalog.kind(uuid), "target_uuid", uuid,
                            "sort_value", e[0].toString(), "target", catalog.target(uuid)));
                }
                return json(200, events);
            }
            case "GET inspirations/2": {
                Account owner = null;
                for (Account a : accounts.values()) {
                    owner = a.profile.equals(id) ? a : owner;
                }
                if (!"profile".equals(kind)) {
                    return error(404, "No profile " + id);
                }
                JsonArray items = new JsonArray();
                for (Object[] e : page(owner == null ? List.<Object[]>of() : owner.saved, null, p.get("after"), INSPIRATIONS_PAGE)) {
                    JsonObject item = catalog.target((String) e[1]);
                    item.addProperty("sort_value", e[0].toString());
                    items.add(item);
                }
                return json(200, items);
            }
            case "POST inspirations/3":
                return save(me, id, s[2]);
            case "GET media/2":
                if (catalog.restricted.contains(id)) {
                    return error(403, "This track is not available in your region.");
                }
                if ("album".equals(kind)) {
                    return json(200, catalog.album(id, "true".equals(p.get("fetch_child_media"))));
                }
                return isMedia(kind) ? json(200, catalog.target(id)) : error(404, "No media " + id);
            case "GET playlist/2":
            case "GET profile/2":
                return s[0].equals(kind) ? json(200, catalog.target(id)) : error(404, "No " + s[0] + " " + id);
            case "GET viewer/2":
                return "image".equals(kind) || "collection".equals(kind) ? json(200, catalog.viewer(id)) : error(404, "No images " + id);
            case "POST playback/2":
                if (id.equals("urls")) {
                    return playback(p.get("media_uuid"));
                }
                break;
            case "GET img/3":
                if (kind != null && s[2].endsWith(".png")) {
                    return new Reply(200, "image/png", PNG, null);
                }
                break;
            case "GET video/2": {
                boolean hq = id.endsWith("-hq.mp4");
                JsonObject video = catalog.items.get(id.substring(0, Math.max(0, id.length() - (hq ? 7 : 4))));
                if (id.endsWith(".mp4") && video != null && "video".equals(str(video, "kind"))) {
                    JsonObject size = hq ? video.getAsJsonObject("hq") : video;
                    return new Reply(200, "video/mp4", StubFiles.mp4(size.get("width").getAsInt(),
                            size.get("height").getAsInt(), video.get("duration").getAsDouble()), null);
                }
                break;
            }
            case "GET hls/2": {
                String uuid = id.replaceFirst("\\.m3u8$", "");
                if (id.endsWith(".m3u8") && "track".equals(catalog.kind(uuid))) {
                    return new Reply(200, "application/vnd.apple.mpegurl", StubFiles.m3u8(uuid,
                            catalog.items.get(uuid).get("duration").getAsDouble()).getBytes(StandardCharsets.UTF_8), null);
                }
                break;
            }
            case "GET hls/3":
                if ("track".equals(kind) && s[2].matches("\\d+\\.ts") && Integer.parseInt(s[2].replace(".ts", ""))
                        < StubFiles.segments(catalog.items.get(id).get("duration").getAsDouble())) {
                    return new Reply(200, "video/mp2t", StubFiles.tsSegment(), null);
                }
                break;
            default:
                break;
        }
        return error(404, "Not found: " + path);
    }

    private Reply signup(Map<String, String> p) {
        String name = p.getOrDefault("profile_name", "").trim();
        String email = p.getOrDefault("email", "").trim();
        String password = p.getOrDefault("password", "");
        JsonArray problems = new JsonArray();
        if (name.isEmpty()) {
            problems.add(problem("profile_name", "Please enter a profile name."));
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            problems.add(problem("email", "Please enter a valid email address."));
        } else if (accounts.containsKey(key(email))) {
            problems.add(problem("email", "An account with this email already exists."));
        }
        if (password.isEmpty()) {
            problems.add(problem("password", "Please choose a password."));
        }
        if (!p.getOrDefault("agree_terms", "").matches("on|true|1")) {
            problems.add(problem("agree_terms", "Please accept the terms of use."));
        }
        if (problems.size() > 0) {
            return json(400, obj("status", "error", "message", problems));
        }
        String profile = "prf-" + UUID.randomUUID();
        catalog.addUserProfile(profile, name);
        Account account = new Account(email, password, profile);
        accounts.put(key(email), account);
        return signedIn(account, null);
    }

    private static JsonArray problem(String field, String message) {
        JsonArray pair = new JsonArray();
        pair.add(new JsonPrimitive(field));
        pair.add(new JsonPrimitive(message));
        return pair;
    }

    private Reply signin(Map<String, String> p) {
        Account account;
        if (p.containsKey("facebook_access_token")) {
            JsonObject facebook = facebook(p.get("facebook_access_token"));
            if (facebook == null) {
                return error(403, "This Facebook login is not valid.");
            }
            account = accounts.get(key(str(facebook, "email")));
            if (account == null) {
                return error(403, "No account uses this Facebook login yet: please sign up first.");
            }
        } else {
            account = accounts.get(key(p.getOrDefault("email", "")));
            if (account == null || !account.password.equals(p.get("password"))) {
                return error(403, "Wrong email or password.");
            }
        }
        return signedIn(account, "Signed in as " + account.email + ".");
    }

    private Reply facebookSignup(Map<String, String> p) {
        JsonObject facebook = facebook(p.get("facebook_access_token"));
        if (facebook == null) {
            return error(403, "This Facebook login is not valid.");
        }
        if (accounts.containsKey(key(str(facebook, "email")))) {
            return error(400, "An account already uses this email: please sign in.");
        }
        return json(200, obj("status", "success", "message", "Choose a password to finish signing up.",
                "email", str(facebook, "email"), "profile_name", str(facebook, "name")));
    }

    private JsonObject facebook(String token) {
        for (JsonElement e : data.getAsJsonArray("facebook")) {
            if (str(e.getAsJsonObject(), "token").equals(token)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a session for the account: the user JSON and a session cookie. */
    private Reply signedIn(Account account, String message) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account);
        return new Reply(200, JSON, bytes(obj("status", "success", "message", message,
                "active_profile_uuid", account.profile, "user", user(account))), "sessionid=" + token + "; Path=/; HttpOnly");
    }

    private static JsonObject user(Account account) {
        return obj("user_uuid", account.uuid, "main_profile_uuid", account.profile, "email", account.email);
    }

    private Reply save(Account me, String type, String uuid) {
        if (me == null) {
            return error(403, "Authentication credentials were not provided.");
        }
        String kind = catalog.kind(uuid);
        if (kind == null || !(type.equals("media") ? isMedia(kind) : type.equals(kind))) {
            return error(404, "No " + type + " " + uuid);
        }
        for (Object[] e : me.saved) {
            if (e[1].equals(uuid)) {
                return json(200, obj("status", "success", "message", "Already in your selection."));
            }
        }
        me.saved.add(new Object[] {nextSort(), uuid});
        return json(200, obj("status", "success", "message", "Saved to your selection."));
    }

    private Reply playback(String uuid) {
        if (!"track".equals(catalog.kind(uuid))) {
            return error(404, "No track " + uuid);
        }
        JsonArray urls = new JsonArray();
        urls.add(obj("src", "http:" + catalog.url("hls/" + uuid + ".m3u8"), "codec", "mp3", "type", "hls", "bitrate", "128000"));
        return json(200, obj("play_uuid", UUID.randomUUID().toString(),
                "duration", catalog.items.get(uuid).get("duration").getAsDouble(), "urls", urls));
    }

    /**
     * Up to size entries of a list held oldest first, served newest first: with no cursor the
     * newest; "after" a sort value the older ones next to it, newest first; "before" it the newer
     * ones next to it, oldest first.
     */
    static List<Object[]> page(List<Object[]> oldestFirst, String before, String after, int size) {
        List<Object[]> out = new ArrayList<>();
        if (before != null) {
            long cursor = Long.parseLong(before);
            for (Object[] e : oldestFirst) {
                if ((Long) e[0] > cursor && out.size() < size) {
                    out.add(e);
                }
            }
        } else {
            long cursor = after == null ? Long.MAX_VALUE : Long.parseLong(after);
            for (int i = oldestFirst.size() - 1; i >= 0 && out.size() < size; i--) {
                if ((Long) oldestFirst.get(i)[0] < cursor) {
                    out.add(oldestFirst.get(i));
                }
            }
        }
        return out;
    }

    /** album, track, image or video: what media/{uuid}/ answers. */
    private static boolean isMedia(String kind) {
        return kind != null && List.of("album", "track", "image", "video").contains(kind);
    }

    private long nextSort() {
        lastSort = Math.max(System.currentTimeMillis(), lastSort + 1);
        return lastSort;
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, JSON, bytes(body), null);
    }

    private static Reply error(int status, String message) {
        return json(status, obj("status", "error", "error_message", message));
    }

    private static byte[] bytes(JsonElement body) {
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
