/*
 * Serves the app's API on a loopback HTTP server from the arrays in stubs/data/backend.json, and
 * serves files from stubs/data by file name under /media/ and /live/; start must be called before
 * requests arrive and stop after. An API request is routed by its first path segment. A POST to
 * contact or devices appends the parsed JSON body to that shared list and answers 201. A GET
 * returns the item matching a second segment, a filtered page for news or videos, or else the
 * whole array. While errorStatus is nonzero, every API request gets that status and no body.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the channel's backend, which can't be reached here: a small HTTP server on loopback
 * that serves the app's API from stubs/data/backend.json (pages, filters, single items), keeps the
 * contact forms and device tokens it receives, and serves the placeholder image and the HLS
 * playlist with its WebVTT segment from stubs/data.
 */
public class BackendServer {

    public static final int PORT = 8089;

    private static final Path DATA = Paths.get("stubs", "data");

    public final List<JsonObject> contacts = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonObject> devices = Collections.synchronizedList(new ArrayList<>());

    /**
     * When set, every API request is answered with this status and no body, as a failing backend does.
     */
    public volatile int errorStatus;

    private final JsonObject data;
    private final HttpServer server;

    public BackendServer(int port) throws IOException {
        data = new JsonParser().parse(Files.readString(DATA.resolve("backend.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::api);
        server.createContext("/media/", this::file);
        server.createContext("/live/", this::file);
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/");
        Map<String, Integer> query = query(exchange.getRequestURI().getRawQuery());
        if (errorStatus != 0) {
            send(exchange, errorStatus, null);
            return;
        }

        if (exchange.getRequestMethod().equals("POST")) {
            List<JsonObject> received = path[0].equals("contact") ? contacts : path[0].equals("devices") ? devices : null;
            if (received == null) {
                send(exchange, 404, null);
                return;
            }
            received.add(new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject());
            send(exchange, 201, null);
            return;
        }

        JsonArray items = data.getAsJsonArray(path[0]);
        if (items == null) {
            send(exchange, 404, null);
        } else if (path.length > 1) {
            JsonObject item = find(items, path[1]);
            send(exchange, item == null ? 404 : 200, item);
        } else if (path[0].equals("news") || path[0].equals("videos")) {
            String filter = path[0].equals("news") ? "categoryId" : "channelId";
            Integer filterId = query.get(path[0].equals("news") ? "category" : "channel");
            send(exchange, 200, page(items, filter, filterId, query.getOrDefault("page", 1), query.getOrDefault("limit", 10)));
        } else {
            send(exchange, 200, items);
        }
    }

    private static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject page(JsonArray items, String filter, Integer filterId, int page, int limit) {
        List<JsonElement> matching = new ArrayList<>();
        for (JsonElement item : items) {
            if (filterId == null || item.getAsJsonObject().get(filter).getAsInt() == filterId) {
                matching.add(item);
            }
        }

        int totalPages = (matching.size() + limit - 1) / limit;
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(page * limit, matching.size()); i++) {
            slice.add(matching.get(i));
        }

        JsonObject response = new JsonObject();
        response.add("data", slice);
        response.addProperty("page", page);
        response.addProperty("hasMorePages", page < totalPages);
        response.addProperty("count", matching.size());
        response.addProperty("totalPages", totalPages);
        return response;
    }

    private static Map<String, Integer> query(String rawQuery) {
        Map<String, Integer> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], Integer.valueOf(parts[1]));
            }
        }
        return query;
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = DATA.resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (file.getFileName().toString().equals("backend.json") || !Files.isRegularFile(file)) {
            send(exchange, 404, null);
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream body = exchange.getResponseBody()) {
            Files.copy(file, body);
        }
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
