// Stand-in (stubs/): the card payment backend of the io.mpos SDK on loopback, for runs and tests.
package standin.mpos;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * STAND-IN (stubs/, not product code): the payment backend the io.mpos SDK talks to, on loopback.
 * <p>
 * Listens on 127.0.0.1 at a free port; {@link #getUrl()} is what the system property
 * "mpos.backend.url" takes (io.mpos.core.common.obfuscated.ServerEnvironment then builds every
 * provider mode's base URL from it). Merchants are known by id and secret ({@link #addMerchant});
 * "login" gives a token for a merchant's id and secret; a request whose Authorization header
 * names neither a known merchant with its secret nor a token given out gets 401.
 * Every request is recorded ({@link #getRequests}).
 */
public class PaymentBackend implements Closeable {

    /** One request as it came in. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (query != null ? "?" + query : "") + " " + body;
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final Map<String, Set<String>> toggles = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();

    public PaymentBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL for the system property "mpos.backend.url". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Makes a merchant known, with the feature toggles the backend reports for it. */
    public synchronized void addMerchant(String merchantId, String secret, String... featureToggles) {
        secrets.put(merchantId, secret);
        toggles.put(merchantId, Set.of(featureToggles));
    }

    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** Waits up to timeoutMs for a request to a path starting with the prefix; null if none came. */
    public synchronized Request awaitRequest(String method, String pathPrefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Request request : requests) {
                if (request.method.equals(method) && request.path.startsWith(pathPrefix)) {
                    return request;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new HashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), headers, body);
            synchronized (this) {
                requests.add(request);
                notifyAll();
            }
            System.out.println("PaymentBackend: " + request);
            if (request.path.equals("/login")) {
                login(exchange, body);
                return;
            }
            String merchant = authorizedMerchant(headers.get("authorization"));
            if (merchant == null) {
                send(exchange, 401, error("Unauthorized"));
                return;
            }
            String path = request.path;
            if (path.equals("/v1/sdk-configuration/feature-toggles")) {
                ObjectNode data = MAPPER.createObjectNode();
                ArrayNode list = data.putArray("featureToggles");
                synchronized (this) {
                    toggles.getOrDefault(merchant, Collections.emptySet()).forEach(list::add);
                }
                send(exchange, 200, ok(data));
            } else {
                send(exchange, 404, error("No such endpoint: " + path));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(String.valueOf(e)));
        }
    }

    /** Signs a merchant in with {"id","secret"}: a JWT (not signed) whose subject is the merchant. */
    private void login(HttpExchange exchange, String body) throws IOException {
        JsonNode credentials = MAPPER.readTree(body);
        String id = credentials.path("id").asText();
        synchronized (this) {
            if (!credentials.path("secret").asText().equals(secrets.get(id))) {
                send(exchange, 401, error("Unknown merchant or wrong secret"));
                return;
            }
        }
        long now = System.currentTimeMillis() / 1000;
        ObjectNode claims = MAPPER.createObjectNode().put("sub", id).put("iat", now).put("exp", now + 3600);
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String token = base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(MAPPER.writeValueAsBytes(claims)) + "." + UUID.randomUUID();
        synchronized (this) {
            tokens.put(token, id);
        }
        send(exchange, 200, MAPPER.createObjectNode().put("token", token));
    }

    /** The merchant named in "payworks-merchantIdentifier merchantIdentifier=ID,merchantSecretKey=SECRET". */
    private synchronized String authorizedMerchant(String authorization) {
        if (authorization == null) {
            return null;
        }
        if (authorization.startsWith("Bearer ")) {
            return tokens.get(authorization.substring(7));
        }
        String id = null;
        String secret = null;
        for (String part : authorization.substring(authorization.indexOf(' ') + 1).split(",")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("merchantIdentifier")) id = kv[1];
            if (kv.length == 2 && kv[0].equals("merchantSecretKey")) secret = kv[1];
        }
        return id != null && secret != null && secret.equals(secrets.get(id)) ? id : null;
    }

    private static ObjectNode ok(JsonNode data) {
        ObjectNode root = MAPPER.createObjectNode();
        root.put("status", "ok");
        root.set("data", data);
        return root;
    }

    private static ObjectNode error(String message) {
        ObjectNode root = MAPPER.createObjectNode();
        root.put("status", "error");
        root.put("errorMessage", message);
        return root;
    }

    private static void send(HttpExchange exchange, int code, JsonNode json) throws IOException {
        byte[] bytes = MAPPER.writeValueAsBytes(json);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
