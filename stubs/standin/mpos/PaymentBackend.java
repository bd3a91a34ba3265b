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
 * "login" gives a token (signed with the merchant's secret) for a merchant's id and secret; a
 * request whose Authorization header names neither a known merchant with its secret nor such a
 * token gets 401; a void or finalize is authorised by its session identifier alone. A payment up to
 * the merchant's limit is approved, or stays pending while the card asks for a signature until the
 * finalize (which brings the signature); above the limit it is declined. An application's users
 * ({@link #addUser}) log in to their merchant's account and ask for password resets.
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
    private final Map<String, java.math.BigDecimal> limits = new HashMap<>();
    private final Map<String, List<String>> readers = new HashMap<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Map<String, String[]> users = new HashMap<>();
    private final List<String> passwordResets = new ArrayList<>();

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
            if (request.path.matches("/v[0-9.]+/accounts/(login|passwordReset)")) {
                account(exchange, request.path.endsWith("/login"), MAPPER.readTree(body));
                return;
            }
            String merchant = authorizedMerchant(headers.get("authorization"));
            if (merchant == null) {
                // a void or finalize names its session only: the session's identifier authorises it
                merchant = sessionMerchant(request.path);
            }
            if (merchant == null) {
                System.out.println("PaymentBackend: refused " + headers.get("authorization"));
                send(exchange, 401, error("Unauthorized"));
                return;
            }
            // The API version (v1, v2, v2.1 ...) in front of the path does not change the answer.
            String path = request.path.replaceFirst("^/v[0-9.]+/", "/");
            String[] part = path.split("/");
            JsonNode json = body.isEmpty() ? MAPPER.createObjectNode() : MAPPER.readTree(body);
            synchronized (this) {
                if (path.equals("/sdk-configuration/feature-toggles")) {
                    ObjectNode data = MAPPER.createObjectNode();
                    ArrayNode list = data.putArray("featureToggles");
                    toggles.getOrDefault(merchant, Collections.emptySet()).forEach(list::add);
                    send(exchange, 200, ok(data));
                } else if (path.matches("/merchants/[^/]+/readers/whitelist")) {
                    send(exchange, 200, ok(whitelist(merchant)));
                } else if (path.matches("/merchants/[^/]+/transactionSessions") && request.method.equals("POST")) {
                    send(exchange, 200, session(register(merchant, json.path("transaction"))));
                } else if (path.matches("/transactionSessions/[^/]+/payment")) {
                    send(exchange, 200, session(execute(session(merchant, part[2]), json)));
                } else if (path.matches("/transactionSessions/[^/]+/finalize")) {
                    send(exchange, 200, session(finalizeTransaction(session(merchant, part[2]), json)));
                } else if (path.matches("/transactionSessions/[^/]+/void")) {
                    send(exchange, 200, session(voidTransaction(session(merchant, part[2]))));
                } else if (path.matches("/transactionSessions/[^/]+")) {
                    send(exchange, 200, session(session(merchant, part[2])));
                } else if (path.matches("/transactions/[^/]+/receipts.*")) {
                    Transaction transaction = transaction(merchant, part[2]);
                    transaction.receiptsSentTo.add(json.path("emailAddress").asText(json.toString()));
                    send(exchange, 200, ok(transaction.toJson()));
                } else if (path.matches("/transactions/[^/]+")) {
                    send(exchange, 200, ok(transaction(merchant, part[2]).toJson()));
                } else if (path.startsWith("/metrics")) {
                    send(exchange, 200, ok(MAPPER.createObjectNode()));
                } else {
                    send(exchange, 404, error("No such endpoint: " + path));
                }
            }
        } catch (NotFound e) {
            send(exchange, 404, error(e.getMessage()));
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
        String payload = base64.encodeToString("{\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(MAPPER.writeValueAsBytes(claims));
        String token = payload + "." + signature(payload, credentials.path("secret").asText());
        send(exchange, 200, MAPPER.createObjectNode().put("token", token));
    }

    /** Makes an application's user known, who logs in to the merchant's account. */
    public synchronized void addUser(String applicationIdentifier, String username, String password, String merchantId) {
        users.put(applicationIdentifier + "/" + username, new String[] {password, merchantId});
    }

    /** The users a password reset was asked for, in order. */
    public synchronized List<String> getPasswordResets() {
        return new ArrayList<>(passwordResets);
    }

    /** A user's log-in answers the merchant's id and secret; a reset is taken for a known user. */
    private synchronized void account(HttpExchange exchange, boolean login, JsonNode request) throws IOException {
        String username = request.path("username").asText();
        String[] user = users.get(request.path("applicationIdentifier").asText() + "/" + username);
        if (user == null || login && !user[0].equals(request.path("password").asText())) {
            send(exchange, 401, error("Unknown user or wrong password"));
        } else if (login) {
            send(exchange, 200, ok(MAPPER.createObjectNode().put("merchantIdentifier", user[1]).put("merchantSecretKey", secrets.get(user[1]))));
        } else {
            passwordResets.add(username);
            send(exchange, 200, MAPPER.createObjectNode().put("status", "ok"));
        }
    }

    private static String signature(String payload, String secret) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The merchant named in "payworks-merchantIdentifier merchantIdentifier=ID,merchantSecretKey=SECRET". */
    private synchronized String authorizedMerchant(String authorization) {
        if (authorization == null) {
            return null;
        }
        if (authorization.startsWith("Bearer ")) {
            // a token is good when it is signed with the secret of the merchant it names
            String[] token = authorization.substring(7).split("\\.");
            try {
                String subject = MAPPER.readTree(Base64.getUrlDecoder().decode(token[1])).path("sub").asText();
                String secret = secrets.get(subject);
                // Only the HMAC-SHA256 signature over the first two parts and the subject's known
                // secret are tested here. The "exp" claim that login sets an hour ahead is never
                // read, and neither is the header's "alg", so in this stub a correctly signed
                // token is accepted however old it is. A JWT validator that follows the standard
                // would reject a token whose exp has passed.
                return token.length == 3 && secret != null && token[2].equals(signature(token[0] + "." + token[1], secret)) ? subject : null;
            } catch (IOException | RuntimeException e) {
                return null;
            }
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

    /** A transaction as the backend keeps it. */
    public static class Transaction {
        public final String identifier;
        public final String sessionIdentifier;
        public final String merchant;
        public final java.math.BigDecimal amount;
        public final String currency;
        public final String type;
        public final String customIdentifier;
        public final String subject;
        public final java.util.Date created = new java.util.Date();
        public volatile String status = "PENDING";
        public volatile String statusCode;
        public volatile String scheme;
        public volatile String source;
        public volatile String maskedAccount;
        public volatile String verification;
        /** The customer's signature image (base64) the finalize brought, if any. */
        public volatile String signature;
        public volatile String authorizationCode;
        public volatile String arpc;
        public final List<String> receiptsSentTo = new ArrayList<>();

        Transaction(String merchant, JsonNode registration) {
            this.merchant = merchant;
            this.identifier = UUID.randomUUID().toString().replace("-", "");
            this.sessionIdentifier = UUID.randomUUID().toString().replace("-", "");
            this.amount = new java.math.BigDecimal(registration.path("amount").asText("0"));
            this.currency = registration.path("currency").asText();
            this.type = registration.path("type").asText("CHARGE");
            this.customIdentifier = registration.path("customIdentifier").asText(null);
            this.subject = registration.path("subject").asText(null);
        }

        ObjectNode toJson() {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            ObjectNode json = MAPPER.createObjectNode();
            json.put("identifier", identifier);
            json.put("amount", amount);
            json.put("currency", currency);
            json.put("type", type);
            json.put("mode", "ONLINE");
            json.put("status", status);
            json.put("created", format.format(created));
            json.put("customIdentifier", customIdentifier);
            json.put("subject", subject);
            json.put("captured", status.equals("APPROVED"));
            json.put("workflow", "POS");
            ObjectNode processing = json.putObject("processingDetails");
            processing.put("sessionIdentifier", sessionIdentifier);
            processing.put("identifier", identifier);
            processing.put("status", status);
            if (statusCode != null) {
                json.putObject("statusDetails").put("code", statusCode).put("description", statusCode.toLowerCase().replace('_', ' '));
            }
            if (scheme != null) {
                ObjectNode payment = json.putObject("paymentDetails");
                payment.put("scheme", scheme);
                payment.put("source", source);
                payment.put("maskedAccount", maskedAccount);
                payment.putObject("customerVerification").put("type", verification);
                if (arpc != null) {
                    payment.putObject("iccData").put("arpc", arpc);
                }
            }
            if (authorizationCode != null) {
                ObjectNode clearing = json.putObject("clearingDetails");
                clearing.put("authorizationCode", authorizationCode);
                clearing.put("transactionIdentifier", identifier.substring(0, 12));
                clearing.put("completed", format.format(new java.util.Date()));
                clearing.put("merchantId", merchant);
                clearing.put("terminalId", "T" + Math.abs(merchant.hashCode() % 10000000));
            }
            return json;
        }
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    /** Amounts above a merchant's limit are declined. */
    public synchronized void setLimit(String merchantId, java.math.BigDecimal limit) {
        limits.put(merchantId, limit);
    }

    /** Makes a reader (by serial number) known to a merchant's whitelist. */
    public synchronized void addReader(String merchantId, String serialNumber) {
        readers.computeIfAbsent(merchantId, k -> new ArrayList<>()).add(serialNumber);
    }

    public synchronized List<Transaction> getTransactions() {
        return new ArrayList<>(transactions);
    }

    private ObjectNode whitelist(String merchant) {
        ObjectNode data = MAPPER.createObjectNode();
        ArrayNode list = data.putArray("whitelistReaders");
        for (String serial : readers.getOrDefault(merchant, Collections.emptyList())) {
            ObjectNode reader = list.addObject();
            reader.put("identifier", "reader-" + serial);
            reader.put("status", "ACTIVE");
            reader.put("model", "MIURA");
            ObjectNode details = reader.putObject("details");
            details.put("serialNo", serial);
            details.putObject("terminalIds").put("VISA", "T" + Math.abs(merchant.hashCode() % 10000000));
        }
        data.putObject("processingOptions");
        return data;
    }

    private synchronized String sessionMerchant(String path) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^/v[0-9.]+/transactionSessions/([^/]+)/(void|finalize)$").matcher(path);
        if (matcher.matches()) {
            for (Transaction transaction : transactions) {
                if (transaction.sessionIdentifier.equals(matcher.group(1))) {
                    return transaction.merchant;
                }
            }
        }
        return null;
    }

    private Transaction register(String merchant, JsonNode registration) {
        Transaction transaction = new Transaction(merchant, registration);
        transactions.add(transaction);
        return transaction;
    }

    private Transaction session(String merchant, String sessionIdentifier) {
        for (Transaction transaction : transactions) {
            if (transaction.merchant.equals(merchant) && transaction.sessionIdentifier.equals(sessionIdentifier)) {
                return transaction;
            }
        }
        throw new NotFound("No transaction session " + sessionIdentifier);
    }

    private Transaction transaction(String merchant, String identifier) {
        for (Transaction transaction : transactions) {
            if (transaction.merchant.equals(merchant) && transaction.identifier.equals(identifier)) {
                return transaction;
            }
        }
        throw new NotFound("No transaction " + identifier);
    }

    /**
     * Authorises the card data of the request: approved up to the merchant's limit, declined above
     * it; the answer for the card (ARPC) carries the authorisation response code 00 or 05.
     */
    private Transaction execute(Transaction transaction, JsonNode payment) {
        JsonNode card = payment.path("cardPresent");
        transaction.scheme = card.path("paymentScheme").asText("UNKNOWN");
        transaction.source = card.path("mode").asText(null);
        transaction.maskedAccount = card.path("maskedAccountNumber").asText(null);
        transaction.verification = card.path("verificationMethod").asText("NONE");
        boolean approved = transaction.amount.compareTo(limits.getOrDefault(transaction.merchant, new java.math.BigDecimal("500.00"))) <= 0;
        if (approved) {
            // A signature still to be given keeps the authorisation pending until the finalize.
            transaction.status = transaction.verification.contains("SIGNATURE") ? "PENDING" : "APPROVED";
            transaction.statusCode = transaction.status.equals("APPROVED") ? "APPROVED" : null;
            transaction.authorizationCode = String.format("%06d", Math.abs(transaction.identifier.hashCode()) % 1000000);
        } else {
            transaction.status = "DECLINED";
            transaction.statusCode = "DECLINED_CARD_OR_TERMINAL_DECLINED";
        }
        if (card.path("iccData").has("arqc")) {
            // 8A: authorisation response code "00" / "05"; 91: issuer authentication data
            transaction.arpc = "8A02" + (approved ? "3030" : "3035") + "910A" + card.path("iccData").path("arqc").asText("").replaceAll("[^0-9A-Fa-f]", "").concat("00000000000000000000").substring(0, 16) + (approved ? "0012" : "0000");
        }
        return transaction;
    }

    /**
     * The card's final answer: a declined card (AAC) turns an authorisation into a decline;
     * otherwise a pending one is approved, with the customer's signature if one came.
     */
    private Transaction finalizeTransaction(Transaction transaction, JsonNode request) {
        JsonNode details = request.path("transaction").path("paymentDetails");
        boolean authorised = transaction.status.equals("APPROVED") || transaction.status.equals("PENDING");
        if (!details.path("iccData").path("aac").asText("").isEmpty() && authorised) {
            transaction.status = "DECLINED";
            transaction.statusCode = "DECLINED_CARD_OR_TERMINAL_DECLINED";
        } else if (transaction.status.equals("PENDING") && transaction.authorizationCode != null) {
            transaction.status = "APPROVED";
            transaction.statusCode = "APPROVED";
            transaction.signature = details.path("customerVerification").path("signature").path("image").asText(null);
        }
        return transaction;
    }

    /** A pending transaction ends aborted, an approved one is reversed; a declined one stays declined. */
    private Transaction voidTransaction(Transaction transaction) {
        if (transaction.status.equals("PENDING")) {
            transaction.status = "ABORTED";
        } else if (transaction.status.equals("APPROVED")) {
            transaction.status = "ABORTED";
            transaction.statusCode = "ABORTED_MERCHANT_MANUALLY_REVERTED";
        }
        return transaction;
    }

    private static ObjectNode session(Transaction transaction) {
        ObjectNode data = MAPPER.createObjectNode();
        data.put("identifier", transaction.sessionIdentifier);
        data.set("transaction", transaction.toJson());
        return ok(data);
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
        root.putObject("error").put("errorDescription", message).put("errorCode", "2000");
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
