/*
 * Stand-in for the app's backend HTTP API, which can't be had here: a small server on 127.0.0.1
 * serving the endpoints the app calls. Its API user, latest version and content come from a data
 * file (stubs/backend/api-data.json); tokens, registrations, device tokens and exam start counts
 * are what earlier requests stored.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final JsonObject settings;
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Set<String> students = ConcurrentHashMap.newKeySet();
    private final Set<String> deviceTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Integer> examStarts = new ConcurrentHashMap<>();

    private ApiServer(Path dataFile) throws IOException {
        data = gson.fromJson(Files.readString(dataFile), JsonObject.class);
        settings = data.getAsJsonObject("settings");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static ApiServer start(Path dataFile) throws IOException {
        ApiServer apiServer = new ApiServer(dataFile);
        apiServer.server.start();
        return apiServer;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/", 3);
        String route = exchange.getRequestMethod() + " " + path[0] + "/" + (path.length > 1 ? path[1] : "");
        String argument = path.length > 2 ? path[2] : "";
        JsonObject body = "POST".equals(exchange.getRequestMethod())
                ? gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class)
                : null;
        if (route.equals("POST Authenticate/authenticate")) {
            if (settings.get("apiUser").getAsString().equals(text(body, "username"))
                    && settings.get("apiPassword").getAsString().equals(text(body, "password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                reply(exchange, 200, object("token", token));
            } else {
                reply(exchange, 401, object("message", "Invalid API user or password"));
            }
            return;
        }
        if (route.equals("POST GPlus/Handshake") && !argument.isEmpty()) {
            deviceTokens.add(argument);
            reply(exchange, 200, object("message", "Device token saved"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
            reply(exchange, 401, object("message", "Missing or unknown token"));
            return;
        }
        switch (route) {
            case "POST GPlus/Register": {
                String student = "NA".equals(text(body, "email")) ? text(body, "mobileNumber") : text(body, "email");
                if (student == null || student.isEmpty() || "NA".equals(student)) {
                    reply(exchange, 400, object("message", "Email or mobile number needed"));
                } else {
                    students.add(student);
                    reply(exchange, 200, object("message", "Registered"));
                }
                break;
            }
            case "POST GPlus/CheckVersion": {
                JsonObject answer = new JsonObject();
                answer.addProperty("allowed", isOlder(argument, settings.get("latestVersion").getAsString()));
                reply(exchange, 200, answer);
                break;
            }
            case "GET GPlus/Exams":
                reply(exchange, 200, list("examList", students.contains(argument) ? data.getAsJsonArray("exams") : new JsonArray()));
                break;
            case "POST GPlus/ExamCount": {
                String student = text(body, "email");
                if (student == null || !students.contains(student)) {
                    reply(exchange, 400, object("message", "Unknown student"));
                } else {
                    int starts = examStarts.merge(text(body, "examId") + "/" + student, 1, Integer::sum);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("count", starts);
                    reply(exchange, 200, answer);
                }
                break;
            }
            case "GET GPlus/LatestJobs": {
                JsonElement jobs = data.getAsJsonObject("jobs").get(argument);
                reply(exchange, 200, list("jobList", jobs == null ? new JsonArray() : jobs.getAsJsonArray()));
                break;
            }
            case "GET GPlus/LatestNews":
                reply(exchange, 200, list("newsList", data.getAsJsonArray("news")));
                break;
            case "GET GPlus/ExamMaterial":
                reply(exchange, 200, list("materialist", data.getAsJsonArray("materials")));
                break;
            default:
                reply(exchange, 404, object("message", "No such endpoint"));
        }
    }

    /** Compares dotted version numbers part by part, so "1.9" is older than "1.10". */
    private static boolean isOlder(String version, String latest) {
        String[] a = version.split("\\.");
        String[] b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String text(JsonObject body, String name) {
        return body == null || !body.has(name) || body.get(name).isJsonNull() ? null : body.get(name).getAsString();
    }

    private static JsonObject object(String name, String value) {
        JsonObject object = new JsonObject();
        object.addProperty(name, value);
        return object;
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject object = new JsonObject();
        object.add(name, items);
        return object;
    }

    private void reply(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
