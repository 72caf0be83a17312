/*
 * Stand-in for the payment server, which is not available here. It does the server's work for the
 * calls of tm.alashow.ctkm.rest.ApiClient, with the JSON names of the app's models (Result,
 * ResultData, RequestBody, Payment, Collection, Stats, Error, Provider):
 *   POST register (form fields username, password), GET balance, GET v2/providers, POST payment,
 *   POST state, POST collections, POST stats.
 * Every answer to these calls is HTTP 200 (other paths get 404) with
 * {"status":"ok","data":{...,"extras":{"balance","providers"}}} or {"status":"error","error":{"id":...}}
 * (ids as in ApiErrors). Every call but register needs the
 * token from register in the "Authorization" header (raw token or "Bearer <token>").
 * The calls are matched by the end of the path, so any base path in the server URL works.
 * It also answers the two calls that name fixed outside hosts, when they are routed here: GET
 * api/epoch (this server's time in seconds, as a plain number) and POST check (the update check: the
 * CheckUpdate body's app_id and app_version pick the data file's updates for that app id whose
 * below_version is above the app's version). Neither needs the token.
 * Points (username, password, balance in cents), providers, the providers version and the
 * disabled provider ids (still listed, but their payments get payment.provider.disabled, which
 * the app retries later) come from a data file: the class path resource
 * /paymentserver/server-data.json unless another file is given. State is kept in memory.
 * A GET of a provider's logo path from the data file answers the class path resource
 * /paymentserver/<logo> (logos/N.png beside this file) as image/png.
 * Use: PaymentServer.start(port) / stop(), or java paymentserver.PaymentServer PORT [DATA_FILE].
 */
package paymentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PaymentServer {
    private static final ObjectMapper mapper = new ObjectMapper();

    private static final short STATE_QUEUED = 0;
    private static final short STATE_ACCEPTED = 1;
    private static final short STATE_SUCCESS = 2;
    private static final short STATE_REJECTED = 3;

    /** A registered point and what the server keeps for it. */
    private static class Point {
        String username, password, token;
        long balance, lastLocalId;
        /** Accepted payments by the point's local id */
        final Map<Long, ObjectNode> payments = new HashMap<>();
        final Map<String, JsonNode> collections = new HashMap<>();
        JsonNode stats;
    }

    private final HttpServer server;
    private final Map<String, Point> points = new LinkedHashMap<>();
    private final Map<String, Point> tokens = new HashMap<>();
    private final Map<Long, JsonNode> providers = new LinkedHashMap<>();
    private final Set<Long> disabledProviders = new HashSet<>();
    private final JsonNode updates;
    /** Logo paths of the data file's providers, as requested ("/logos/1.png") */
    private final Set<String> logos = new HashSet<>();
    private final long providersVersion;
    private long lastGlobalId;

    private PaymentServer(int port, JsonNode data) throws IOException {
        providersVersion = data.path("providers_version").asLong();
        for (JsonNode p : data.path("points")) {
            Point point = new Point();
            point.username = p.path("username").asText();
            point.password = p.path("password").asText();
            point.balance = p.path("balance").asLong();
            points.put(point.username, point);
        }
        for (JsonNode p : data.path("providers")) {
            providers.put(p.path("id").asLong(), p);
            logos.add("/" + p.path("logo").asText());
        }
        for (JsonNode id : data.path("disabled_providers")) disabledProviders.add(id.asLong());
        updates = data.path("updates");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PaymentServer start(int port) throws IOException {
        return start(port, null);
    }

    /** dataFile null loads the class path resource /paymentserver/server-data.json */
    public static PaymentServer start(int port, String dataFile) throws IOException {
        JsonNode data;
        if (dataFile != null) {
            data = mapper.readTree(Files.readAllBytes(Paths.get(dataFile)));
        } else {
            try (InputStream in = PaymentServer.class.getResourceAsStream("/paymentserver/server-data.json")) {
                if (in == null) throw new IOException("/paymentserver/server-data.json is not on the class path");
                data = mapper.readTree(in);
            }
        }
        return new PaymentServer(port, data);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PaymentServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("Payment server stand-in listening on 127.0.0.1:" + server.getPort());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ObjectNode answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod()) && logos.contains(path) && sendLogo(exchange, path)) {
                return;
            } else if (path.endsWith("/api/epoch")) {
                send(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (path.endsWith("/check")) {
                answer = checkUpdate(mapper.readTree(body));
            } else if (path.endsWith("/register")) {
                answer = register(new String(body, StandardCharsets.UTF_8));
            } else if (!isCall(path)) {
                status = 404;
                answer = error("unknown");
            } else {
                Point point = tokens.get(token(exchange.getRequestHeaders().getFirst("Authorization")));
                if (point == null) {
                    answer = error("authorization");
                } else {
                    JsonNode request = body.length == 0 ? mapper.createObjectNode() : mapper.readTree(body);
                    answer = call(path, point, request);
                }
            }
        } catch (Exception e) {
            answer = error("unknown");
        }
        send(exchange, status, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The updates for the request's app id and version, with the fields that CheckUpdate.Update reads */
    private ObjectNode checkUpdate(JsonNode request) {
        ObjectNode answer = mapper.createObjectNode().put("status", "ok");
        ArrayNode list = answer.putObject("data").putArray("updates");
        for (JsonNode update : updates) {
            if (update.path("app_id").asText().equals(request.path("app_id").asText())
                    && request.path("app_version").asInt() < update.path("below_version").asInt()) {
                list.add(((ObjectNode) update.deepCopy()).remove(List.of("app_id", "below_version")));
            }
        }
        return answer;
    }

    /** false when the logo is not on the class path */
    private static boolean sendLogo(HttpExchange exchange, String path) throws IOException {
        byte[] png;
        try (InputStream in = PaymentServer.class.getResourceAsStream("/paymentserver" + path)) {
            if (in == null) return false;
            png = readAll(in);
        }
        send(exchange, 200, "image/png", png);
        return true;
    }

    private static boolean isCall(String path) {
        for (String call : new String[]{"/balance", "/v2/providers", "/payment", "/state", "/collections", "/stats"}) {
            if (path.endsWith(call)) return true;
        }
        return false;
    }

    private ObjectNode call(String path, Point point, JsonNode request) {
        ObjectNode answer = ok(point);
        ObjectNode data = (ObjectNode) answer.get("data");
        if (path.endsWith("/v2/providers")) {
            ArrayNode list = data.putArray("providers");
            for (JsonNode provider : providers.values()) {
                // a logo given as a path is answered as a URL on this server, which serves it
                ObjectNode copy = (ObjectNode) provider.deepCopy();
                String logo = provider.path("logo").asText();
                if (!logo.contains("://")) copy.put("logo", "http://127.0.0.1:" + getPort() + "/" + logo);
                list.add(copy);
            }
        } else if (path.endsWith("/payment")) {
            ArrayNode list = data.putArray("payments");
            for (JsonNode payment : request.path("payments")) list.add(pay(point, payment));
        } else if (path.endsWith("/state")) {
            ArrayNode list = data.putArray("states");
            for (JsonNode localId : request.path("states")) list.add(state(point, localId.asLong()));
        } else if (path.endsWith("/collections")) {
            ArrayNode list = data.putArray("collections");
            for (JsonNode collection : request.path("collections")) {
                String uuid = collection.path("uuid").asText();
                ObjectNode result = list.addObject().put("uuid", uuid);
                if (point.collections.containsKey(uuid)) {
                    result.putObject("error").put("id", "collection.duplicate");
                } else {
                    point.collections.put(uuid, collection);
                }
            }
        } else if (path.endsWith("/stats")) {
            point.stats = request.path("stats");
        }
        // balance: the extras are the answer
        ((ObjectNode) data.get("extras")).put("balance", point.balance);
        return answer;
    }

    /** Accepts or rejects one payment; the answer carries its local id, global id and state. */
    private ObjectNode pay(Point point, JsonNode payment) {
        long localId = payment.path("local_id").asLong();
        long providerId = payment.path("provider_id").asLong();
        long amount = payment.path("amount").asLong();
        JsonNode provider = providers.get(providerId);

        String errorId = null;
        if (point.payments.containsKey(localId)) {
            errorId = "payment.localId";
        } else if (provider == null || disabledProviders.contains(providerId)) {
            errorId = "payment.provider.disabled";
        } else if (amount < provider.path("min").asLong()) {
            errorId = "payment.amount.min";
        } else if (amount > provider.path("max").asLong()) {
            errorId = "payment.amount.max";
        } else if (amount > point.balance) {
            errorId = "payment.terminal.balance";
        }

        ObjectNode result = mapper.createObjectNode()
                .put("local_id", localId)
                .put("provider_id", providerId)
                .put("account", payment.path("account").asText())
                .put("amount", amount);
        if (errorId != null) {
            result.put("id", 0).put("state", STATE_REJECTED).putObject("error").put("id", errorId);
            return result;
        }
        point.balance -= amount;
        point.lastLocalId = Math.max(point.lastLocalId, localId);
        result.put("id", ++lastGlobalId).put("state", STATE_ACCEPTED);
        point.payments.put(localId, result);
        return result;
    }

    /** A known accepted payment goes through (success); an unknown local id is state.notFound. */
    private ObjectNode state(Point point, long localId) {
        ObjectNode payment = point.payments.get(localId);
        if (payment == null) {
            ObjectNode result = mapper.createObjectNode().put("local_id", localId).put("state", STATE_QUEUED);
            result.putObject("error").put("id", "state.notFound");
            return result;
        }
        if (payment.path("state").asInt() == STATE_ACCEPTED) payment.put("state", STATE_SUCCESS);
        return payment.deepCopy();
    }

    private ObjectNode register(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        Point point = points.get(fields.get("username"));
        if (point == null || !point.password.equals(fields.get("password"))) {
            return error("register.invalid");
        }
        if (point.token != null) tokens.remove(point.token);
        point.token = UUID.randomUUID().toString();
        tokens.put(point.token, point);

        ObjectNode answer = ok(point);
        ObjectNode data = (ObjectNode) answer.get("data");
        data.put("token", point.token);
        // the app numbers its payments above this local id
        data.putObject("ids").put("local_id", point.lastLocalId);
        return answer;
    }

    private ObjectNode ok(Point point) {
        ObjectNode answer = mapper.createObjectNode().put("status", "ok");
        answer.putObject("data").putObject("extras")
                .put("balance", point.balance)
                .put("providers", providersVersion);
        return answer;
    }

    private static ObjectNode error(String id) {
        ObjectNode answer = mapper.createObjectNode().put("status", "error");
        answer.putObject("error").put("id", id);
        return answer;
    }

    private static String token(String header) {
        if (header == null) return null;
        header = header.trim();
        return header.startsWith("Bearer ") ? header.substring(7).trim() : header;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
