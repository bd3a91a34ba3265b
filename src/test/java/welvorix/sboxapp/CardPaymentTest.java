/*
 * Runs the whole app under Robolectric through card payments and the server's list commands. Each
 * test starts the app through LinkedApp with a paired reader, a dispatch server and a payment
 * backend. It then sends JSON commands as the server, plays the customer at the reader, and checks
 * both the JSON frames the app sent back and the transactions the backend recorded. setUp
 * registers the merchant and reader at the backend before any test starts the app, and tearDown
 * closes them and fails the test if any thread threw. The helpers filter received frames by their
 * cmd field and poll with await, so the checks wait for the SDK's own threads.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvorix.sboxapp.LinkedApp.await;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.mpos.Mpos;
import io.mpos.comlinks.bluetooth.obfuscated.BluetoothDeviceSelector;
import io.mpos.core.common.obfuscated.PaymentTransactionProvider;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.transactionprovider.TransactionProvider;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import app.device2.Screen;
import app.reader.protocol.RequestFrame;
import standin.miura.MiuraReader;
import standin.mpos.PaymentBackend;
import standin.sbox.SBoxServer;

/** Card payments through io.mpos, against the backend and Miura stand-ins, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {

    /**
     * The backend registers these credentials and this serial in setUp, and chargeCommand repeats
     * them, so every charge the server sends names a merchant and reader the backend knows.
     */
    static final String MERCHANT = "1a2b3c4d-0001";
    static final String SECRET = "Secret4Test";
    static final String READER_SERIAL = "1234560123";
    /**
     * One mapper parses every received frame; Jackson's ObjectMapper can be shared for reading
     * once it is configured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private PaymentBackend backend;
    /**
     * Set only by startApp, so it stays null in a test that never starts the app, such as the
     * toggle test; tearDown checks for that.
     */
    private LinkedApp linked;
    private SBoxServer server;
    private MiuraReader reader;
    /**
     * Checked after a payment to see that the Bluetooth link to the reader was dropped.
     */
    private android.bluetooth.BluetoothSocket miuraSocket;
    private TerminalService service;
    /**
     * Filled from any thread by the default handler set in setUp; tearDown asserts it is empty, so
     * a failure off the test thread still fails the test.
     */
    private final List<Throwable> uncaught = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A failure on one of the SDK's threads fails the test instead of ending the test JVM.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // The SDK's init provider, which the system creates at the app's start.
        Robolectric.setupContentProvider(io.mpos.CoreInitProvider.class);
        // A fresh backend per test, so transaction lists and limits start empty and
        // getTransactions().get(0) is the current test's charge.
        backend = new PaymentBackend();
        // The URL goes in as a system property before any provider is created, so the SDK's calls
        // in every test reach this backend.
        System.setProperty("mpos.backend.url", backend.getUrl());
        // Every test starts with this merchant and reader; single tests add a limit or a second
        // merchant on top.
        backend.addMerchant(MERCHANT, SECRET);
        backend.addReader(MERCHANT, READER_SERIAL);
    }

    @After
    public void tearDown() throws Exception {
        // The null checks cover tests that never ran startApp; closing the reader first ends its
        // link before the app goes down.
        if (reader != null) {
            reader.close();
        }
        if (linked != null) {
            linked.close();
        }
        backend.close();
        // The check runs after the closes, so resources are released even when it fails;
        // String.valueOf puts the collected throwables in the failure message.
        assertTrue(String.valueOf(uncaught), uncaught.isEmpty());
    }

    /** The app as it starts, logged on at the dispatch server, with the Miura reader paired. */
    private TerminalActivity startApp() throws Exception {
        // A value of 0 leaves every flag in that byte off.
        return startApp(0);
    }

    /** As above, with the terminal's status flags (setup 4437; 8 offers receipts by e-mail). */
    private TerminalActivity startApp(int statusFlags) throws Exception {
        // The reader is paired before the app starts, so it is already known at launch.
        reader = LinkedApp.pairMiura("20:13:01:02:03:04");
        // Robolectric hands every device the same socket in a test: the one the reader answers on.
        miuraSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("20:13:01:02:03:04")
                .createRfcommSocketToServiceRecord(BluetoothDeviceSelector.SPP_UUID);

        byte[] setup = LinkedApp.setup();
        // The cast keeps only the low eight bits of statusFlags, so a value above 255 would wrap.
        setup[4437] = (byte) statusFlags;
        // The empty map hands the app no extra named files, unlike the driver page test, which
        // passes a logo.
        linked = LinkedApp.start(setup, java.util.Map.of());
        server = linked.server;
        service = linked.service;
        // Polls for up to 15 s until the server reports the link and a mobile id, so commands sent
        // later reach an app that is logged on.
        assertTrue("logged on", await(() -> server.isLinked() && server.getMobileId() != null, 15000));
        return linked.activity;
    }

    /** What the app sent the server under the command name. */
    private List<JsonNode> sent(String cmd) throws Exception {
        // Keeps received order, so index 0 is the first matching frame the app sent.
        List<JsonNode> nodes = new ArrayList<>();
        for (RequestFrame frame : server.getReceived()) {
            // Raw frames and frames whose command is not the JSON one carry no cmd field to match,
            // so they are skipped before parsing.
            if (frame.isRawFormat() || frame.getCommand() != SBoxServer.CMD_JSON) {
                continue;
            }
            JsonNode node = MAPPER.readTree(SBoxServer.text(frame, 14));
            // path() returns a missing node instead of null, so a frame without cmd yields an
            // empty string and is dropped rather than throwing.
            if (cmd.equals(node.path("cmd").asText())) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Waits until the app has sent the server the command; the first one it sent. */
    private JsonNode awaitSent(String cmd) throws Exception {
        // The wait matches the command name anywhere in a frame's text, which is looser than the
        // exact cmd match in sent; if no frame matches exactly, get(0) throws and the test fails.
        assertTrue("sent " + cmd, await(() -> server.getReceived().stream().anyMatch(f -> !f.isRawFormat()
                && SBoxServer.text(f, 14).contains(cmd)), 15000));
        return sent(cmd).get(0);
    }

    /** Waits until a dialog newer than the given one shows; the newest. */
    private static android.app.Dialog dialogAfter(android.app.Dialog before) throws InterruptedException {
        // Compares by identity with the dialog seen before, so a new dialog counts even when it
        // looks the same; before may be null if no dialog had shown.
        assertTrue(await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before, 15000));
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** The last transactionStatus COMPLETED the app sent, null before. */
    private JsonNode completion() {
        // Keeps overwriting last, so after several COMPLETED frames the newest is returned.
        JsonNode last = null;
        try {
            for (JsonNode node : sent("transactionStatus")) {
                if (node.path("state").asText().equals("COMPLETED")) {
                    last = node;
                }
            }
        } catch (Exception e) {
            // Wrapping the checked exception lets the method declare none, so the await conditions
            // can call it.
            throw new AssertionError(e);
        }
        return last;
    }

    /** The status lines of the last DISPLAY transactionStatus the app sent. */
    private JsonNode lastDisplay() throws Exception {
        List<JsonNode> statuses = sent("transactionStatus");
        // Only DISPLAY frames remain; if none was sent, get throws and the test fails. After an
        // approval, info[0] reads "Charge: approved".
        statuses.removeIf(n -> !n.path("appMsg").asText().equals("DISPLAY"));
        return statuses.get(statuses.size() - 1).path("info");
    }

    /**
     * The amount is spliced in unquoted as a decimal, so 12.34 arrives as a number. startPayment,
     * sent the other way, carries cents instead: 2345 for 23.45.
     */
    private String chargeCommand(String amount) {
        return "{\"cmd\":\"charge\",\"betrag\":" + amount + ",\"currency\":\"EUR\",\"merchantId\":\"" + MERCHANT
                + "\",\"merchantSecretKey\":\"" + SECRET + "\",\"providerMode\":\"TEST\",\"customIdentifier\":\"T-1\","
                + "\"subject\":\"Fahrt 1\",\"readerSerialNo\":\"" + READER_SERIAL + "\"}";
    }

    /** The customer inserts the card when the reader asks and takes it out when told. */
    private void payWithCard(MiuraReader.Card card) throws Exception {
        // The reader's display text is the assertion message, so a timeout shows what the reader
        // was showing.
        assertTrue(reader.getDisplay(), await(() -> reader.getDisplay().contains("Insert"), 30000));
        reader.insertCard(card);
        // The card comes out only after the reader asks for it, as a customer would do.
        assertTrue(reader.getDisplay(), await(() -> reader.getDisplay().contains("Remove card"), 30000));
        reader.removeCard();
    }

    @Test
    public void chargeFromTheServerIsApproved() throws Exception {
        startApp();
        // A limit of 50.00 is above the 12.34 charge, so the backend approves it.
        backend.setLimit(MERCHANT, new java.math.BigDecimal("50.00"));
        server.sendJson(chargeCommand("12.34"));
        payWithCard(MiuraReader.Card.visa("SIGNATURE"));
        assertTrue(await(() -> completion() != null, 30000));
        // info[0] carries the SDK's result, and appMsg PAYWORKS_DONE marks the end of the payment.
        assertEquals("APPROVED", completion().path("info").get(0).asText());
        assertEquals("PAYWORKS_DONE", completion().path("appMsg").asText());
        // The terminal service's session ends in DONE whatever the result; the decline and abort
        // tests check the same.
        assertEquals(PaymentSession.PaymentState.DONE, service.getTransactionState().getState());
        // The reader's link is not kept alive after the transaction.
        assertTrue(await(() -> !miuraSocket.isConnected(), 5000));
        PaymentBackend.Transaction transaction = backend.getTransactions().get(0);
        assertEquals("APPROVED", transaction.status);
        // compareTo ignores scale, so 12.34 matches however many decimals the backend stores.
        assertEquals(0, new java.math.BigDecimal("12.34").compareTo(transaction.amount));
        assertEquals("Fahrt 1", transaction.subject);
        // The transaction's id and the reader's texts went to the server while it ran.
        assertEquals(transaction.identifier, sent("transactionStatus").stream()
                .filter(n -> n.path("appMsg").asText().equals("TRANSACTION_ID")).findFirst().get().path("info").get(0).asText());
        assertTrue(sent("transactionStatus").stream().anyMatch(n -> n.path("appMsg").asText().equals("DISPLAY")));
    }

    @Test
    public void customerSignsOnTheSignatureScreenWhenTheCardAsksForASignature() throws Exception {
        // Flag value 8 is used here instead of the default 0.
        TerminalActivity activity = startApp(8);
        server.sendJson(chargeCommand("12.34"));
        assertTrue(reader.getDisplay(), await(() -> reader.getDisplay().contains("Insert"), 30000));
        reader.insertCard(MiuraReader.Card.visa("SIGNATURE"));
        // The payment page opens the signature screen; the customer signs and confirms.
        assertTrue(await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 30000));
        android.content.Intent signatureScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(welvorix.sboxapp.signature.SignatureActivity.class.getName(), signatureScreen.getComponent().getClassName());
        // A blank 40x20 JPEG is returned as the drawn signature under the SignatureBitmap extra,
        // as the result of the activity the page started.
        java.io.ByteArrayOutputStream image = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, image);
        shadowOf(activity).receiveResult(signatureScreen, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("SignatureBitmap", image.toByteArray()));
        assertTrue(reader.getDisplay(), await(() -> reader.getDisplay().contains("Remove card"), 30000));
        reader.removeCard();
        assertTrue(await(() -> completion() != null, 30000));
        assertEquals("APPROVED", completion().path("info").get(0).asText());
        // The signature went to the backend with the finalize.
        assertEquals("APPROVED", backend.getTransactions().get(0).status);
        // A non-empty signature at the backend shows the returned image went out with the
        // finalize.
        assertTrue(backend.getTransactions().get(0).signature.length() > 0);
        assertEquals("Charge: approved", lastDisplay().get(0).asText());
    }

    @Test
    public void amountFromThePaymentPageGoesToTheServerWhoseChargeThenRunsWithItsStepsOnThePage() throws Exception {
        startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS);
        PaymentFragment page = linked.page(Screen.PAYMENT_FRAGMENT);
        page.requireView().findViewById(R.id.Payment).performClick();
        // Idling the main looper lets the click's amount dialog show before the test reads the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog entry = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) entry.findViewById(R.id.inputAmount)).setText("23.45");
        entry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The page sends cents (23.45 entered becomes betrag 2345); the charge itself only starts
        // once the server answers with chargeCommand.
        assertEquals(2345, awaitSent("startPayment").path("betrag").asInt());
        server.sendJson(chargeCommand("23.45"));
        payWithCard(MiuraReader.Card.visa("PIN"));
        assertTrue(await(() -> completion() != null, 30000));
        assertEquals("APPROVED", completion().path("info").get(0).asText());
        assertEquals(0, new java.math.BigDecimal("23.45").compareTo(backend.getTransactions().get(0).amount));
        // Each pair of status lines the page showed went to the server: the card request, then the processing, then the result.
        String shown = sent("transactionStatus").stream().map(n -> n.path("appMsg").asText() + n.path("info"))
                .collect(java.util.stream.Collectors.joining("\n"));
        // Each quoted text must appear and in this order; a missing one gives indexOf -1, which
        // fails the first check or one of the comparisons.
        assertTrue(shown, shown.indexOf("\"awaiting card\"") >= 0 && shown.indexOf("\"awaiting card\"") < shown.indexOf("\"awaiting execution\"")
                && shown.indexOf("\"awaiting execution\"") < shown.indexOf("PAYWORKS_DONE"));
        assertEquals("Charge: approved", lastDisplay().get(0).asText());
    }

    @Test
    public void chargeAboveTheMerchantsLimitIsDeclined() throws Exception {
        startApp();
        // The limit of 50.00 is below the 75.00 charge, so the backend declines it.
        backend.setLimit(MERCHANT, new java.math.BigDecimal("50.00"));
        // Above the merchant's limit the backend declines; the card gets the decline and so does the server.
        server.sendJson(chargeCommand("75.00"));
        payWithCard(MiuraReader.Card.visa("PIN"));
        assertTrue(await(() -> completion() != null, 30000));
        // The SDK's process ends FAILED for a declined transaction.
        assertEquals("FAILED", completion().path("info").get(0).asText());
        assertEquals("DECLINED", backend.getTransactions().get(0).status);
        // startsWith allows text after "Charge: declined" on the same line.
        assertTrue(lastDisplay().toString(), lastDisplay().get(0).asText().startsWith("Charge: declined"));
        assertEquals(PaymentSession.PaymentState.DONE, service.getTransactionState().getState());
    }

    @Test
    public void cancelWhileWaitingForTheCardAbortsThePayment() throws Exception {
        TerminalActivity activity = startApp();
        server.sendJson(chargeCommand("20.00"));
        // The payment can be aborted once the reader has been asked for the card (Card Status).
        assertTrue(reader.getDisplay(), await(() -> reader.getDisplay().contains("Insert")
                && reader.getReceived().get(reader.getReceived().size() - 1).ins == 0x60, 30000));
        // Cancel on the activity ends the payment; completion then reports ABORTED and the session
        // still reaches DONE.
        activity.findViewById(R.id.Cancel).performClick();
        assertTrue(await(() -> completion() != null, 30000));
        assertEquals("ABORTED", completion().path("info").get(0).asText());
        assertEquals(PaymentSession.PaymentState.DONE, service.getTransactionState().getState());
    }

    @Test
    public void historyReceiptAndRefundListsFromTheServerLeadToTheirRequests() throws Exception {
        startApp();
        // Remembering the newest dialog lets dialogAfter wait for the one this command opens.
        android.app.Dialog start = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The history is shown to read only.
        server.sendJson("{\"cmd\":\"historyList\",\"states\":[\"APPROVED\"],\"types\":[\"CHARGE\"],"
                + "\"amounts\":[12.34],\"currencies\":[\"EUR\"],\"times\":[\"09:00\"]}");
        android.app.AlertDialog history = (android.app.AlertDialog) dialogAfter(start);
        assertEquals("Transaktionen", shadowOf(history).getTitle());
        // One row, matching the single entry in each array of the command.
        assertEquals(1, ((android.widget.ListView) shadowOf(history).getView()).getCount());
        history.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        server.sendJson("{\"cmd\":\"receiptList\",\"ids\":[\"tx-1\",\"tx-2\"],\"states\":[\"APPROVED\",\"DECLINED\"],"
                + "\"types\":[\"CHARGE\",\"CHARGE\"],\"amounts\":[12.34,5],\"currencies\":[\"EUR\",\"EUR\"],"
                + "\"times\":[\"10:00\",\"11:00\"]}");
        android.app.AlertDialog receipts = (android.app.AlertDialog) dialogAfter(before);
        android.widget.ListView list = (android.widget.ListView) shadowOf(receipts).getView();
        assertEquals(2, list.getCount());
        // Checking the second row makes the request carry tx-2, not the first id.
        list.setItemChecked(1, true);
        receipts.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("tx-2", awaitSent("receiptRequest").path("transactionIdentifier").asText());

        // Taken after the receipt request, so the wait below finds the refund list's dialog.
        android.app.Dialog receiptDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        server.sendJson("{\"cmd\":\"stornoList\",\"transactions\":[\"tx-7\"],\"amounts\":[20],"
                + "\"currencies\":[\"EUR\"],\"times\":[\"12:00\"]}");
        // A single booking needs no tap; OK asks once more before the refund is requested.
        ((android.app.AlertDialog) dialogAfter(receiptDialog)).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling shows the confirmation that the OK click posts.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The refund request carries the booking id in info[0].
        assertEquals("tx-7", awaitSent("stornoRequest").path("info").get(0).asText());
    }

    @Test
    public void amountReEntryByShortCodeStartsTheChargeTheCodeNames() throws Exception {
        startApp();
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The command carries amounts in cents and a receipt type; the app asks for a code before
        // it sends startPayment with them.
        server.sendJson("{\"cmd\":\"errorPayment\",\"code\":1001,\"amountCent\":1250,\"tipAmountCent\":100,"
                + "\"quittungArt\":2}");
        android.app.AlertDialog amount = (android.app.AlertDialog) dialogAfter(before);
        // encode gives the dashed form; the test types it without the dash in capitals, and the
        // request must still carry the dashed form.
        String code = app.device.ShortCode.encode(4711);
        // The driver types the code in capitals without its dash.
        ((android.widget.EditText) shadowOf(amount).getView()).setText(code.replace("-", "").toUpperCase());
        amount.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        JsonNode request = awaitSent("startPayment");
        assertEquals(code, request.path("readerCode").asText());
        // 1250 cents, a tip of 100 and receipt type 2 pass unchanged from errorPayment into
        // startPayment.
        assertEquals(1250, request.path("betrag").asInt());
        assertEquals(100, request.path("tip").asInt());
        assertEquals(2, request.path("quittungArt").asInt());
        // The server answers with the charge, which the card pays.
        server.sendJson(chargeCommand("12.50"));
        payWithCard(MiuraReader.Card.visa("SIGNATURE"));
        assertTrue(await(() -> completion() != null, 30000));
        // 12.50 at the backend is the 1250 cents of the error command.
        assertEquals(0, new java.math.BigDecimal("12.50").compareTo(backend.getTransactions().get(0).amount));
    }

    @Test
    public void receiptOfAPaymentGoesToTheEmailAddressTheDriverEnters() throws Exception {
        startApp(8);
        server.sendJson(chargeCommand("12.34"));
        payWithCard(MiuraReader.Card.visa("PIN"));
        assertTrue(await(() -> completion() != null, 30000));
        PaymentBackend.Transaction transaction = backend.getTransactions().get(0);
        emailReceiptOf(transaction.identifier, "fahrgast@example.org");
        // Polled because the receipt request runs after the dialog closes; the list is the failure
        // message.
        assertTrue(String.valueOf(transaction.receiptsSentTo), await(() -> !transaction.receiptsSentTo.isEmpty(), 30000));
        assertEquals("fahrgast@example.org", transaction.receiptsSentTo.get(0));
    }

    @Test
    public void receiptByEmailBeforeAnyPaymentFetchesTheMerchantFromTheServerFirst() throws Exception {
        startApp(8);
        emailReceiptOf("tx-5", "fahrgast@example.org");
        // No payment has made a provider yet: the app asks the server for the merchant.
        awaitSent("requestMerchant");
        // This reply supplies the credentials the app lacks; the backend must then get the receipt
        // request for tx-5 with the address in its body.
        server.sendJson("{\"cmd\":\"merchant\",\"merchantId\":\"" + MERCHANT + "\",\"merchantSecretKey\":\"" + SECRET
                + "\",\"providerMode\":\"TEST\"}");
        assertTrue(await(() -> backend.getRequests().stream().anyMatch(r -> r.path.contains("/transactions/tx-5/receipts")
                && r.body.contains("fahrgast@example.org")), 30000));
    }

    /** The server lists the transaction's receipt; the driver asks for it by e-mail to the address. */
    private void emailReceiptOf(String identifier, String address) throws Exception {
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        server.sendJson("{\"cmd\":\"receiptList\",\"ids\":[\"" + identifier + "\"],\"states\":[\"APPROVED\"],"
                + "\"types\":[\"CHARGE\"],\"amounts\":[12.34],\"currencies\":[\"EUR\"],\"times\":[\"10:00\"]}");
        // The receipt list has one entry, the given identifier, so the neutral button below acts
        // on it.
        android.app.Dialog receipts = dialogAfter(before);
        ((android.app.AlertDialog) receipts).getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        // The payment page asks for the address.
        android.app.AlertDialog email = (android.app.AlertDialog) dialogAfter(receipts);
        ((android.widget.EditText) shadowOf(email).getView()).setText(address);
        // OK sends the address; each caller checks where it arrived.
        email.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void providerFollowsTheMerchantsFeatureToggles() throws Exception {
        String newMerchant = "1a2b3c4d-0002";
        // The second merchant carries the feature toggle, while the first has none.
        backend.addMerchant(newMerchant, "Secret2", "MOBILE_SDK_PAYMENT_FEATURE");
        TransactionProvider provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(),
                ProviderMode.TEST, MERCHANT, SECRET);
        // Without the toggle the SDK returns its default provider.
        assertTrue(provider instanceof DefaultTransactionProvider);
        // The toggles of a merchant are fetched on its first provider and choose from then on.
        long end = System.currentTimeMillis() + 15000;
        // Polls for up to 15 s because the toggles arrive with the merchant's first provider, so
        // early calls may still return the default type.
        do {
            provider = Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.TEST, newMerchant, "Secret2");
        } while (!(provider instanceof PaymentTransactionProvider) && System.currentTimeMillis() < end);
        assertTrue(String.valueOf(provider), provider instanceof PaymentTransactionProvider);
        // The first merchant still gets the default provider, so the choice is made per merchant.
        assertTrue(Mpos.createTransactionProvider(RuntimeEnvironment.getApplication(), ProviderMode.TEST, MERCHANT, SECRET)
                instanceof DefaultTransactionProvider);
    }
}
