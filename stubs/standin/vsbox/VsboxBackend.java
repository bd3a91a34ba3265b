// Stand-in (stubs/): the app's payment backend (the "/vsbox_*" endpoints) on loopback, for runs and tests.
package standin.vsbox;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN (stubs/, not product code): the app's payment backend, the server that app.device2.SumupSupport
 * asks before and after each SumUp card payment. Listens on 127.0.0.1 at a free port; cfg.json's
 * section "SumupPayment" points its "baseUrl" at {@link #getBaseUrl()}.
 * <p>
 * Every request must carry the header given to the constructor (the "headers" of cfg.json), else it
 * is answered 401. Answers are computed from the requests:
 * <ul>
 * <li>GET /vsbox_request_token?mobile_id: the affiliate key and a new access token for the mobile;</li>
 * <li>GET /vsbox_create_transaction?mobile_id&amp;amount&amp;tip&amp;trip_type[&amp;test_mode=true]: a new
 * transaction (id, currency, title) with key and token; test mode takes the amount 1.01 only;</li>
 * <li>POST /vsbox_transaction_done {mobile_id, welvorix_transaction_id, code, sumup_msg, trip?}: code 1
 * makes the transaction successful, any other code failed; answers display lines and the receipts
 * (Base64 printer text): cash register receipt and card receipt, the trip receipt when a trip was
 * sent; the receipts become the mobile's latest;</li>
 * <li>GET /vsbox_transaction_progress: records the reported state and display lines;</li>
 * <li>GET /vsbox_list_transactions?mobile_id[&amp;filter=REFUNDABLE]: the mobile's charges and refunds as
 * parallel arrays (states, types, amounts, currencies, times, transactions), newest first;
 * REFUNDABLE lists the successful charges not refunded yet;</li>
 * <li>GET /vsbox_refund_transaction?mobile_id&amp;welvorix_transaction_id: refunds a refundable charge
 * (404 unknown, 409 not refundable) and answers the refund receipts;</li>
 * <li>GET /vsbox_get_latest_receipts?mobile_id: the mobile's latest receipts again (receipt_base64 null
 * when there are none);</li>
 * <li>GET /vsbox_set_provider?mobile_id&amp;provider=SUMUP|CONCARDIS: stores the mobile's provider,
 * result_code 0; any other provider result_code 1.</li>
 * </ul>
 */
public class VsboxBackend implements Closeable {

    /** One transaction of a mobile: a charge, or the refund of one. */
    public static class Transaction {
        public final String id;
        public final String mobileId;
        public final String type;
        public final BigDecimal amount;
        public final BigDecimal tip;
        public final int tripType;
        public final boolean testMode;
        public final String time;
        /** CREATED, SUCCESSFUL, FAILED */
        public volatile String state;
        public volatile boolean refunded;
        public volatile JsonNode trip;

        Transaction(String id, String mobileId, String type, BigDecimal amount, BigDecimal tip, int tripType,
                    boolean testMode, String state) {
            this.id = id;
            this.mobileId = mobileId;
            this.type = type;
            this.amount = amount;
            this.tip = tip;
            this.tripType = tripType;
            this.testMode = testMode;
            this.state = state;
            this.time = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date());
        }
    }

    /** One request as it came in. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String method, String path, Map<String, String> query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final HttpServer server;
    private final String headerName;
    private final String headerValue;
    private final String affiliateKey;
    private final String currency;
    private final List<Request> requests = new ArrayList<>();
    private final List<Transaction> transactions = new ArrayList<>();
    private final Map<String, String> providers = new LinkedHashMap<>();
    private final Map<String, String> latestReceipts = new LinkedHashMap<>();
    private int tokenCount;
    private int transactionCount;

    /**
     * @param headerName  header every request must carry (null: none required)
     * @param headerValue its value
     * @param affiliateKey the app's SumUp affiliate key handed out with every token
     * @param currency    currency of the transactions, e.g. "EUR"
     */
    public VsboxBackend(String headerName, String headerValue, String affiliateKey, String currency) throws IOException {
        this.headerName = headerName;
        this.headerValue = headerValue;
        this.affiliateKey = affiliateKey;
        this.currency = currency;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 5);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "VsboxBackend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** @return all requests so far */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    /** @return the requests to this path (e.g. "/vsbox_transaction_progress") */
    public synchronized List<Request> getRequests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    /** @return the mobile's transactions, oldest first */
    public synchronized List<Transaction> getTransactions(String mobileId) {
        List<Transaction> list = new ArrayList<>();
        for (Transaction t : transactions) if (t.mobileId.equals(mobileId)) list.add(t);
        return list;
    }

    /** @return the provider last set for the mobile, null before */
    public synchronized String getProvider(String mobileId) {
        return providers.get(mobileId);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---- serving ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        ObjectNode answer = MAPPER.createObjectNode();
        try {
            String body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                requests.add(new Request(exchange.getRequestMethod(), path, query, body));
                if (headerName != null && !headerValue.equals(exchange.getRequestHeaders().getFirst(headerName))) {
                    status = 401;
                } else {
                    status = answer(exchange.getRequestMethod(), path, query, body, answer);
                }
            }
        } catch (Exception e) {
            status = 400;
            answer.removeAll();
            answer.put("error", String.valueOf(e.getMessage()));
        }
        byte[] out = MAPPER.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private int answer(String method, String path, Map<String, String> q, String body, ObjectNode answer) throws IOException {
        switch (path) {
            case "/vsbox_request_token":
                return token(required(q, "mobile_id"), answer);
            case "/vsbox_create_transaction":
                return create(q, answer);
            case "/vsbox_transaction_done":
                if (!"POST".equals(method)) return 405;
                return done(MAPPER.readTree(body), answer);
            case "/vsbox_transaction_progress":
                required(q, "mobile_id");
                required(q, "new_state");
                MAPPER.readTree(required(q, "lines"));
                return 200;
            case "/vsbox_list_transactions":
                return list(required(q, "mobile_id"), "REFUNDABLE".equals(q.get("filter")), answer);
            case "/vsbox_refund_transaction":
                return refund(required(q, "mobile_id"), required(q, "welvorix_transaction_id"), answer);
            case "/vsbox_get_latest_receipts":
                return latest(required(q, "mobile_id"), answer);
            case "/vsbox_set_provider":
                return provider(required(q, "mobile_id"), required(q, "provider"), answer);
            default:
                return 404;
        }
    }

    private int token(String mobileId, ObjectNode answer) {
        answer.put("affiliate_key", affiliateKey);
        answer.put("access_token", String.format(Locale.ROOT, "tok-%s-%d", mobileId, ++tokenCount));
        return 200;
    }

    private int create(Map<String, String> q, ObjectNode answer) {
        String mobileId = required(q, "mobile_id");
        BigDecimal amount = new BigDecimal(required(q, "amount"));
        BigDecimal tip = new BigDecimal(required(q, "tip"));
        int tripType = Integer.parseInt(required(q, "trip_type"));
        boolean testMode = "true".equals(q.get("test_mode"));
        if (amount.signum() <= 0 || tip.signum() < 0) return 400;
        if (testMode && amount.compareTo(new BigDecimal("1.01")) != 0) return 400;
        String id = String.format(Locale.ROOT, "vs-%06d", ++transactionCount);
        transactions.add(new Transaction(id, mobileId, "CHARGE", amount, tip, tripType, testMode, "CREATED"));
        token(mobileId, answer);
        answer.put("welvorix_transaction_id", id);
        answer.put("currency", currency);
        answer.put("title", (testMode ? "Test " : "Fahrt ") + id);
        return 200;
    }

    private int done(JsonNode request, ObjectNode answer) {
        Transaction tx = find(request.path("welvorix_transaction_id").asText(null));
        String mobileId = request.path("mobile_id").asText();
        if (tx == null || !tx.mobileId.equals(mobileId)) return 404;
        if (!"CREATED".equals(tx.state)) return 409;
        boolean ok = request.path("code").asInt() == 1;
        tx.state = ok ? "SUCCESSFUL" : "FAILED";
        ArrayNode lines = answer.putArray("display_msgs");
        if (!ok) {
            lines.add("Zahlung fehlgeschlagen").add(request.path("sumup_msg").asText());
            return 200;
        }
        lines.add("Zahlung erfolgreich").add(format(tx.amount.add(tx.tip)));
        String cash = "Quittung " + tx.id + "\nFahrpreis " + format(tx.amount) + "\nTrinkgeld " + format(tx.tip)
                + "\nGesamt " + format(tx.amount.add(tx.tip)) + "\n";
        String card = "Kartenzahlung " + tx.id + "\n" + request.path("sumup_msg").asText() + "\nBetrag "
                + format(tx.amount.add(tx.tip)) + "\n";
        answer.put("cash_register_receipt", base64(cash));
        answer.put("receipt_text", base64(card));
        String receipts = cash + card;
        JsonNode trip = request.get("trip");
        if (trip != null) {
            tx.trip = trip;
            StringBuilder text = new StringBuilder("Fahrtbeleg " + tx.id + "\nArt " + trip.path("trip_type").asInt() + "\n");
            for (JsonNode line : trip.path("start_addr")) text.append("Von ").append(line.asText()).append('\n');
            for (JsonNode line : trip.path("dest_addr")) text.append("Nach ").append(line.asText()).append('\n');
            answer.put("trip_receipt", base64(text.toString()));
            receipts += text;
        }
        latestReceipts.put(mobileId, receipts);
        return 200;
    }

    private int list(String mobileId, boolean refundable, ObjectNode answer) {
        ArrayNode states = answer.putArray("states");
        ArrayNode types = answer.putArray("types");
        ArrayNode amounts = answer.putArray("amounts");
        ArrayNode currencies = answer.putArray("currencies");
        ArrayNode times = answer.putArray("times");
        ArrayNode ids = answer.putArray("transactions");
        for (int i = transactions.size() - 1; i >= 0; i--) {
            Transaction tx = transactions.get(i);
            if (!tx.mobileId.equals(mobileId) || "CREATED".equals(tx.state)) continue;
            if (refundable && !isRefundable(tx)) continue;
            states.add(tx.state);
            types.add(tx.type);
            amounts.add(tx.amount.add(tx.tip));
            currencies.add(currency);
            times.add(tx.time);
            ids.add(tx.id);
        }
        return 200;
    }

    private int refund(String mobileId, String id, ObjectNode answer) {
        Transaction tx = find(id);
        if (tx == null || !tx.mobileId.equals(mobileId)) return 404;
        if (!isRefundable(tx)) return 409;
        tx.refunded = true;
        Transaction refund = new Transaction(String.format(Locale.ROOT, "vs-%06d", ++transactionCount), mobileId,
                "REFUND", tx.amount, tx.tip, tx.tripType, tx.testMode, "SUCCESSFUL");
        transactions.add(refund);
        BigDecimal total = tx.amount.add(tx.tip);
        answer.putArray("display_msgs").add("Storno erfolgreich").add(format(total));
        String cash = "Storno-Quittung " + tx.id + "\nGesamt -" + format(total) + "\n";
        String card = "Kartenstorno " + refund.id + " zu " + tx.id + "\nBetrag -" + format(total) + "\n";
        answer.put("cash_register_receipt", base64(cash));
        answer.put("receipt_text", base64(card));
        latestReceipts.put(mobileId, cash + card);
        return 200;
    }

    private int latest(String mobileId, ObjectNode answer) {
        String receipts = latestReceipts.get(mobileId);
        if (receipts == null) {
            answer.putArray("display_msgs").add("Beleg").add("nicht vorhanden");
            answer.putNull("receipt_base64");
        } else {
            answer.putArray("display_msgs").add("Beleg").add("Kopie");
            answer.put("receipt_base64", base64(receipts));
        }
        return 200;
    }

    private int provider(String mobileId, String provider, ObjectNode answer) {
        if (!provider.equals("SUMUP") && !provider.equals("CONCARDIS")) {
            answer.put("result_code", 1);
            answer.putArray("display_msgs").add("Provider").add(provider + " unbekannt");
            return 200;
        }
        providers.put(mobileId, provider);
        answer.put("result_code", 0);
        answer.putArray("display_msgs").add("Zahlungssystem").add(provider + " aktiv");
        return 200;
    }

    private boolean isRefundable(Transaction tx) {
        return "CHARGE".equals(tx.type) && "SUCCESSFUL".equals(tx.state) && !tx.refunded;
    }

    private Transaction find(String id) {
        for (Transaction tx : transactions) if (tx.id.equals(id)) return tx;
        return null;
    }

    private String format(BigDecimal amount) {
        return amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + currency;
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString(StandardCharsets.UTF_8);
    }
}
