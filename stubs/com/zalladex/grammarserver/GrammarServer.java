/*
 * Replacement of the app's own REST server, written for this project (the real server cannot be
 * had). A small working server on the plain JDK com.sun.net.httpserver, bound to the loopback
 * address only (a free port), keeping everything in memory. It implements exactly the requests of
 * the app's clients in com.zalladex.grammarlib.net, with the replies they parse. Its licence parts
 * always refuse: product activation and product info answer error 3 "key not found", purchase
 * registration answers error 100, so no licence token is ever issued.
 * A test or the start harness starts it in-process and points the app at it:
 * AbstractRestClientOKHttp.serverUrl = server.getBaseUrl().
 */
package com.zalladex.grammarserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GrammarServer {

    private static final String ROOT = "/api/";
    private static final String HEADER_USER_GUID = "X-User-Guid";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private static final int LEADERBOARD_SIZE = 100;

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    // guid -> secret key
    private final Map<String, String> accounts = new HashMap<>();
    // invite hash -> parent's name
    private final Map<String, String> invites = new HashMap<>();
    // parentChildId -> link
    private final Map<String, Link> links = new LinkedHashMap<>();
    // child's guid -> test id -> synced test (JSON as sent)
    private final Map<String, Map<Integer, JsonObject>> syncedTests = new HashMap<>();
    private final List<Entry> leaderboard = new ArrayList<>();
    // question set code -> {answers, wrong answers}
    private final Map<String, int[]> answerStats = new LinkedHashMap<>();
    private int nextLinkId = 1;

    private static class Link {
        String parentChildId;
        String childGuid;
        String parentName;
    }

    private static class Entry {
        int gameId;
        String nickname;
        int points;
        int level;
        long timeMS;
        String deviceId;
        long posted;
    }

    private static class Reply {
        int status;
        String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + ROOT;
    }

    /**
     * The parent's side (another app) creates an invite; the child's app accepts it by its hash.
     */
    public synchronized void registerInvite(String hash, String parentName) {
        invites.put(hash, parentName);
    }

    /**
     * What the connected parents see: the tests the child's app synced (JSON as sent).
     */
    public synchronized List<String> getSyncedTests(String parentChildId) {
        List<String> result = new ArrayList<>();
        Link link = links.get(parentChildId);
        if (link != null && syncedTests.containsKey(link.childGuid)) {
            for (JsonObject test : syncedTests.get(link.childGuid).values()) {
                result.add(test.toString());
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "");
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type",
                reply.body.startsWith("{") || reply.body.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange exchange, String body) {
        String method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().substring(ROOT.length());
        Map<String, String> query = query(uri.getRawQuery());
        String[] parts = path.split("/");
        String guid = exchange.getRequestHeaders().getFirst(HEADER_USER_GUID);

        if (method.equals("GET") && path.equals("utils/healthcheck")) {
            // the JDK server sends the Date header (the server time) with every reply
            return new Reply(200, "OK");
        }
        if (method.equals("POST") && path.equals("account")) {
            return createAccount();
        }
        if (method.equals("POST") && (path.equals("product/activate") || path.equals("product/info"))) {
            return error(404, 3, "key not found");
        }
        if (method.equals("POST") && path.equals("purchase")) {
            return error(400, 100, "purchase status invalid");
        }
        if (method.equals("POST") && path.equals("leaderboard")) {
            return postResult(JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("GET") && parts.length == 2 && parts[0].equals("leaderboard")) {
            return getLeaderboard(Integer.parseInt(parts[1]), intParam(query, "days"), intParam(query, "level"));
        }
        if (method.equals("POST") && path.equals("tests/aggr")) {
            return postAnswers(JsonParser.parseString(body).getAsJsonArray());
        }
        if (method.equals("GET") && path.equals("tests/aggr/errfirst")) {
            return getAnswerStats();
        }
        if (path.startsWith("parentconnect/")) {
            if (guid == null) {
                return error(400, 11, "missing header");
            }
            if (!accounts.containsKey(guid)) {
                return error(401, 7, "auth invalid");
            }
            if (method.equals("POST") && parts.length == 3 && parts[1].equals("invite")) {
                return acceptInvite(guid, parts[2]);
            }
            if (method.equals("DELETE") && parts.length == 3 && parts[1].equals("link")) {
                Link link = links.get(parts[2]);
                if (link == null || !link.childGuid.equals(guid)) {
                    return new Reply(404, "");
                }
                links.remove(parts[2]);
                return new Reply(200, "");
            }
            if (method.equals("GET") && path.equals("parentconnect/links")) {
                return getLinks(guid);
            }
            if (method.equals("POST") && path.equals("parentconnect/sync")) {
                return syncTests(guid, JsonParser.parseString(body).getAsJsonArray());
            }
        }
        return new Reply(404, "");
    }

    private Reply createAccount() {
        String guid = UUID.randomUUID().toString();
        // 16 characters: an AES-128 key for the encrypted replies (AbstractResponse.decrypt)
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder secretKey = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            secretKey.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        accounts.put(guid, secretKey.toString());
        JsonObject reply = new JsonObject();
        reply.addProperty("userGuid", guid);
        reply.addProperty("secretKey", secretKey.toString());
        return new Reply(200, reply.toString());
    }

    /**
     * One entry per device and game, kept at its best points. Reply: the place (1 + results with
     * more points).
     */
    private Reply postResult(JsonObject request) {
        Entry entry = new Entry();
        entry.gameId = request.get("gameId").getAsInt();
        entry.nickname = string(request, "nickname");
        entry.points = request.get("points").getAsInt();
        entry.level = request.get("level").getAsInt();
        entry.timeMS = request.get("timeMS").getAsLong();
        entry.deviceId = string(request, "deviceId");
        entry.posted = System.currentTimeMillis();

        Entry stored = null;
        for (Entry e : leaderboard) {
            if (e.gameId == entry.gameId && e.deviceId != null && e.deviceId.equals(entry.deviceId)) {
                stored = e;
            }
        }
        if (stored == null || entry.points >= stored.points) {
            leaderboard.remove(stored);
            leaderboard.add(entry);
            stored = entry;
        }
        int place = 1;
        for (Entry e : leaderboard) {
            if (e.gameId == stored.gameId && e.points > stored.points) {
                place++;
            }
        }
        return new Reply(200, String.valueOf(place));
    }

    private Reply getLeaderboard(int gameId, int days, int level) {
        long from = System.currentTimeMillis() - days * DAY_MS;
        List<Entry> entries = new ArrayList<>();
        for (Entry e : leaderboard) {
            if (e.gameId == gameId && (days <= 0 || e.posted >= from) && (level <= 0 || e.level == level)) {
                entries.add(e);
            }
        }
        entries.sort(Comparator.comparingInt((Entry e) -> -e.points).thenComparingLong(e -> e.timeMS));
        JsonArray reply = new JsonArray();
        for (Entry e : entries.subList(0, Math.min(LEADERBOARD_SIZE, entries.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("nickname", e.nickname);
            row.addProperty("points", e.points);
            row.addProperty("level", e.level);
            row.addProperty("timeMS", e.timeMS);
            reply.add(row);
        }
        return new Reply(200, reply.toString());
    }

    private Reply postAnswers(JsonArray answers) {
        for (JsonElement element : answers) {
            JsonObject answer = element.getAsJsonObject();
            int[] counts = answerStats.computeIfAbsent(string(answer, "code"), c -> new int[2]);
            counts[0]++;
            if (!answer.get("correct").getAsBoolean()) {
                counts[1]++;
            }
        }
        return new Reply(200, "");
    }

    /**
     * Per question set code: answers and wrong answers, the largest share of wrong answers first.
     */
    private Reply getAnswerStats() {
        List<Map.Entry<String, int[]>> stats = new ArrayList<>(answerStats.entrySet());
        stats.sort(Comparator.comparingDouble((Map.Entry<String, int[]> s) -> -(double) s.getValue()[1] / s.getValue()[0]));
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, int[]> s : stats) {
            JsonObject row = new JsonObject();
            row.addProperty("code", s.getKey());
            row.addProperty("answerCount", s.getValue()[0]);
            row.addProperty("errorCount", s.getValue()[1]);
            reply.add(row);
        }
        return new Reply(200, reply.toString());
    }

    /**
     * An invite is used once. Reply: "&lt;parentName&gt;::&lt;parentChildId&gt;".
     */
    private Reply acceptInvite(String guid, String hash) {
        String parentName = invites.remove(hash);
        if (parentName == null) {
            return error(404, 6, "hash not found or expired");
        }
        Link link = new Link();
        link.parentChildId = String.valueOf(nextLinkId++);
        link.childGuid = guid;
        link.parentName = parentName;
        links.put(link.parentChildId, link);
        return new Reply(200, parentName + "::" + link.parentChildId);
    }

    /**
     * Reply: the child's links as ConnectedParent {parentName, parentChildId}.
     */
    private Reply getLinks(String guid) {
        JsonArray reply = new JsonArray();
        for (Link link : links.values()) {
            if (link.childGuid.equals(guid)) {
                JsonObject row = new JsonObject();
                row.addProperty("parentName", link.parentName);
                row.addProperty("parentChildId", link.parentChildId);
                reply.add(row);
            }
        }
        return new Reply(200, reply.toString());
    }

    private Reply syncTests(String guid, JsonArray tests) {
        Map<Integer, JsonObject> stored = syncedTests.computeIfAbsent(guid, g -> new LinkedHashMap<>());
        for (JsonElement test : tests) {
            stored.put(test.getAsJsonObject().get("testId").getAsInt(), test.getAsJsonObject());
        }
        return new Reply(200, "");
    }

    private Reply error(int status, int errorCode, String errorMessage) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", errorCode);
        reply.addProperty("errorMessage", errorMessage);
        return new Reply(status, reply.toString());
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return (value == null || value.isJsonNull()) ? null : value.getAsString();
    }

    private static int intParam(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return result;
    }
}
