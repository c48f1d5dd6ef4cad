/* Stand-in for the Mailchimp marketing API 3.0 (the mailing list SignUpPresenter posts to through
 * RetrofitServiceClient): a local HTTP server answering POST lists/{id}/members as the real API does.
 * It keeps the members it is sent, per list; a run points the system property powerupfpv.api.url
 * at getBaseUrl(). */
package standins;

import com.google.gson.Gson;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MailingListServer implements AutoCloseable {
    private static final Pattern MEMBERS_PATH = Pattern.compile("/3\\.0/lists/([^/]+)/members/?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final List<String> STATUSES =
            Arrays.asList("subscribed", "unsubscribed", "cleaned", "pending", "transactional");

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** list id -> (lower-case address -> member) */
    private final Map<String, Map<String, JsonObject>> lists = new LinkedHashMap<>();

    /** Starts on a free port of 127.0.0.1. */
    public MailingListServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API base, ending in "/", as RetrofitServiceClient expects it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/3.0/";
    }

    /** The members the list holds, by lower-case address. */
    public synchronized Map<String, JsonObject> getMembers(String listId) {
        return new LinkedHashMap<>(lists.getOrDefault(listId, new LinkedHashMap<>()));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Matcher path = MEMBERS_PATH.matcher(exchange.getRequestURI().getPath());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            // Any non-empty Authorization value is let through; the real API also checks the key
            // and answers 401 to a key it does not know.
            if (auth == null || auth.trim().isEmpty()) {
                error(exchange, 401, "API Key Missing", "Your request did not include an API key.");
            } else if (!path.matches()) {
                // Only the members path of a list is served here, so every other route of the real
                // API gets 404 from this server.
                error(exchange, 404, "Resource Not Found", "The requested resource could not be found.");
            } else if (!"POST".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "Method Not Allowed",
                        "The requested method and resource are not compatible.");
            } else {
                addMember(exchange, path.group(1));
            }
        } finally {
            exchange.close();
        }
    }

    private void addMember(HttpExchange exchange, String listId) throws IOException {
        JsonObject body;
        try {
            JsonElement parsed = new JsonParser().parse(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
            body = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            error(exchange, 400, "JSON Parse Error", "We encountered an unspecified JSON parsing error.");
            return;
        }
        String email = string(body, "email_address");
        String status = string(body, "status");
        if (email == null || !EMAIL.matcher(email).matches()) {
            error(exchange, 400, "Invalid Resource", "Please provide a valid email address.");
            return;
        }
        if (status == null || !STATUSES.contains(status)) {
            error(exchange, 400, "Invalid Resource",
                    "The resource submitted could not be validated: status must be one of " + STATUSES + ".");
            return;
        }
        String key = email.toLowerCase(Locale.ROOT);
        // The member sent back has only the six fields set below, while the real API's member
        // record carries many more, such as timestamps and statistics.
        JsonObject member = new JsonObject();
        synchronized (this) {
            // A list id is created here on first use, whereas the real API answers 404 for a list
            // that does not exist.
            Map<String, JsonObject> members = lists.computeIfAbsent(listId, id -> new LinkedHashMap<>());
            if (members.containsKey(key)) {
                error(exchange, 400, "Member Exists",
                        email + " is already a list member. Use PUT to insert or update list members.");
                return;
            }
            member.addProperty("id", md5(key));
            member.addProperty("email_address", email);
            member.addProperty("status", status);
            member.add("merge_fields", body.has("merge_fields") && body.get("merge_fields").isJsonObject()
                    ? body.getAsJsonObject("merge_fields") : new JsonObject());
            member.addProperty("list_id", listId);
            members.put(key, member);
        }
        send(exchange, 200, "application/json", member);
    }

    private static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private void error(HttpExchange exchange, int status, String title, String detail) throws IOException {
        JsonObject problem = new JsonObject();
        problem.addProperty("type", "https://mailchimp.com/developer/marketing/docs/errors/");
        problem.addProperty("title", title);
        problem.addProperty("status", status);
        problem.addProperty("detail", detail);
        problem.addProperty("instance", exchange.getRequestURI().getPath());
        send(exchange, status, "application/problem+json", problem);
    }

    private void send(HttpExchange exchange, int status, String type, JsonObject json) throws IOException {
        byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The API names a member by the MD5 hash of its lower-case address. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
