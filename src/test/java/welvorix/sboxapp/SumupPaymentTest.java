/*
 * Drives card payment end to end under Robolectric. Each test starts the linked app with a
 * cfg.json holding a SumupPayment section, waits until the app has logged on, and works the
 * payment page through its buttons, its dialogs and the options menu. Screens the app starts for a
 * result are taken from the activity's shadow, built and run, and their results are handed back,
 * so the app sees finished login, reader or checkout screens. The backend records every request
 * and transaction, and assertions read those records alongside the page's three status lines.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import app.device2.PrinterSupport;
import app.device2.Screen;
import app.device2.SumupSupport;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpLogin;
import com.fenvevo.merchant.reader.identitylib.ui.activities.LoginActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPageActivity;
import com.fenvevo.merchant.reader.ui.activities.CardReaderPaymentAPIDrivenPageActivity;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import standin.sbox.SBoxServer;
import standin.vsbox.VsboxBackend;

/**
 * SumUp card payment on the payment page: the app starts, logs on at the S-Box stand-in, reads
 * cfg.json's SumupPayment section and talks to the payment backend stand-in and the SumUp screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SumupPaymentTest {

    /**
     * One Jackson mapper builds the cfg.json tree and serializes it to bytes for the app.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * Created in startApp before any test body runs. start reads its base URL, so start must come
     * after it.
     */
    private VsboxBackend backend;
    /**
     * Stays null until start runs, which is why stopApp checks it before closing.
     */
    private LinkedApp linked;
    private SBoxServer sbox;
    private TerminalActivity activity;
    private PaymentFragment page;

    @Before
    public void startApp() throws Exception {
        // The header name and the key given here reappear in cfg.json's headers. The login test
        // expects the app to pass on this affiliate key, and the currency matches the " EUR" in
        // the shown totals.
        backend = new VsboxBackend("X-Vsbox-Key", "k-17", "affiliate-1", "EUR");
    }

    @After
    public void stopApp() {
        // A test can fail before start finishes, leaving linked unset. The backend is closed in
        // any case.
        if (linked != null) {
            linked.close();
        }
        backend.close();
    }

    /** Starts the app with SumUp enabled or not, the payment page shown, logged on at the S-Box. */
    private void start(boolean sumupEnabled) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The base URL and headers point the app at the backend. Each product's position in the
        // array is the index pay selects, so index 0 sends id 41 and index 1 sends id 42.
        ObjectNode cfg = mapper.createObjectNode();
        ObjectNode sumup = cfg.putObject("SumupPayment");
        sumup.put("baseUrl", backend.getBaseUrl());
        sumup.putArray("headers").add("X-Vsbox-Key").add("k-17");
        sumup.putArray("products").add(mapper.createObjectNode().put("name", "Fahrt").put("id", 41))
                .add(mapper.createObjectNode().put("name", "Kurierfahrt").put("id", 42));
        sumup.put("tboxOptional", true);
        sumup.put("progressReport", true);
        sumup.put("testModeAvailable", true);
        // The server's setup: pages info, driver, payment and voucher; payment with tip (1) and receipt type (2).
        byte[] setup = new byte[4500];
        setup[4354] = 0x17;
        setup[4437] = 0x03;
        // The preferences are written before the app starts, so they are already in place when it
        // reads them. commit writes synchronously.
        prefs.PreferenceAccess.getPreferences(app).edit()
                .putBoolean("SumupPayment.enable", sumupEnabled)
                .putBoolean("SumupPayment.enablePreference", true).commit();
        // Starts the app with its login id and the server's setup bytes, and passes cfg.json by
        // name in the file map.
        linked = LinkedApp.start("id:7788", setup, java.util.Map.of("cfg.json", mapper.writeValueAsBytes(cfg)));
        sbox = linked.server;
        activity = linked.activity;
        // Log-on counts as finished when the server's mobile id equals the one the app stored
        // under payment.mobileId. The null check comes first because the server's id starts unset.
        waitFor(() -> sbox.getMobileId() != null
                && sbox.getMobileId().equals(prefs.PreferenceAccess.getPreferences(app).getString("payment.mobileId", null)));
        // The payment page must already have a view, since every helper below looks up its lines
        // and buttons.
        page = linked.page(Screen.PAYMENT_FRAGMENT);
        assertNotNull(page.getView());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test when the condition does not hold within 5000 ms, instead of going on with
        // stale state.
        assertTrue(LinkedApp.await(done, 5000));
    }

    private String line(int id) {
        return ((TextView) page.requireView().findViewById(id)).getText().toString();
    }

    /** The three status lines of the payment page. */
    private String shown() {
        // The lines are joined with "|" so one string compares all three. Empty lines show as
        // nothing between bars, as in "||".
        return line(R.id.paymentState) + "|" + line(R.id.line1) + "|" + line(R.id.line2);
    }

    private void waitForShown(String lines) throws InterruptedException {
        // The wait's result is ignored and assertEquals follows, so a timeout fails with the
        // expected and actual lines in the message.
        LinkedApp.await(() -> shown().equals(lines), 5000);
        assertEquals(lines, shown());
    }

    /** The options menu as the window builds it: the activity's items and the payment page's. */
    private Menu menu() {
        // The PopupMenu only supplies an empty Menu. The two panel calls then fill it and set
        // visibility as the window would, including the payment page's items.
        Menu menu = new PopupMenu(activity, page.requireView()).getMenu();
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private void clickMenu(int id) {
        Menu menu = menu();
        // Checking visibility first keeps the test from triggering an item a user could not see.
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        page.requireView().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the SumUp screen the app opened with this request code, runs it and hands its result back. */
    private <T extends Activity> T runScreen(Class<T> type, int requestCode, boolean pressDone) throws Exception {
        // Finds the started intent with the expected class and request code, and builds the
        // activity from that same intent. With pressDone it presses the visible Done button, then
        // waits until the screen finishes itself and delivers its result code and intent to the
        // terminal activity.
        ShadowActivity.IntentForResult next = nextScreen(type, requestCode);
        T screen = Robolectric.buildActivity(type, next.intent).setup().get();
        if (pressDone) {
            waitFor(() -> findButton(screen.getWindow().getDecorView(), "Done") != null);
            findButton(screen.getWindow().getDecorView(), "Done").performClick();
        }
        waitFor(screen::isFinishing);
        // The result is delivered for the original intent, so the terminal's onActivityResult gets
        // the request code the app used.
        shadowOf(activity).receiveResult(next.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private ShadowActivity.IntentForResult nextScreen(Class<? extends Activity> type, int requestCode) throws Exception {
        ShadowActivity.IntentForResult next = null;
        // Polls up to 500 times with 10 ms sleeps, about five seconds in all, idling the looper
        // between tries so that posted work can start the screen.
        for (int i = 0; i < 500 && next == null; i++) {
            next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        }
        assertNotNull("no screen " + type.getSimpleName(), next);
        // Both the class and the request code must match, so a screen started for another purpose
        // fails here instead of being run.
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private static View findButton(View view, String text) {
        // Depth-first search for a visible Button whose text equals the given text exactly. It
        // returns null when there is none, which runScreen's wait treats as not ready yet.
        if (view instanceof android.widget.Button && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findButton(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Payment button, amount dialog with amount, tip and product, then the SumUp log-in and checkout. */
    private void pay(String amount, String tip, int product) throws Exception {
        click(R.id.Payment);
        AlertDialog entry = dialog();
        ((EditText) entry.findViewById(R.id.inputAmount)).setText(amount);
        ((EditText) entry.findViewById(R.id.inputTipAmount)).setText(tip);
        RadioGroup products = entry.findViewById(R.id.receiptType);
        // The product is given as a child index of the radio group. With the products from start,
        // 0 is id 41 and 1 is id 42.
        products.check(products.getChildAt(product).getId());
        press(entry, DialogInterface.BUTTON_POSITIVE);
        // The login screen, with request code 991, appears only while the reader is not logged in.
        // The menu's login uses 994.
        if (!SumUpAPI.INSTANCE.isLoggedIn()) runScreen(LoginActivity.class, 991, false);
        runScreen(CardReaderPaymentAPIDrivenPageActivity.class, 992, false);
        // The expected total is the BigDecimal sum: for example, "12.50" plus "1.50" gives 14.00,
        // shown as "14.00 EUR". In test mode the third line carries the test notice.
        waitForShown("Zahlung erfolgreich|" + new BigDecimal(amount).add(new BigDecimal(tip)) + " EUR|"
                + (SumupSupport.INSTANCE.isTestMode() ? " (SumUp ausprobieren)" : ""));
    }

    @Test
    public void loginFromThePaymentMenuSignsInWithTheBackendsTokenAndOpensTheReaderPage() throws Exception {
        start(true);
        clickMenu(R.id.sumup_login);
        LoginActivity login = runScreen(LoginActivity.class, 994, false);
        assertEquals(SumUpAPI.RESULT_SUCCESSFUL, shadowOf(login).getResultIntent().getIntExtra("smp-result-code", 0));
        assertTrue(SumUpAPI.INSTANCE.isLoggedIn());
        // get(0) is the first token request, the one made for this log-in.
        VsboxBackend.Request token = backend.getRequests("/vsbox_request_token").get(0);
        assertEquals(sbox.getMobileId(), token.query.get("mobile_id"));
        SumUpLogin given = (SumUpLogin) login.getIntent().getSerializableExtra(SumUpAPI.EXTRA_LOGIN);
        assertEquals("affiliate-1", given.getAffiliateKey());
        assertEquals("tok-" + sbox.getMobileId() + "-1", given.getAccessToken());
        waitForShown("Anmeldung|ok|");
        // After the log-in the card reader page follows.
        runScreen(CardReaderPageActivity.class, 993, true);
        // Once the reader page has returned, all three status lines are empty.
        waitForShown("||");
    }

    @Test
    public void cardPaymentChargesAmountAndTipReportsProgressAndPrintsTheReceipts() throws Exception {
        start(true);
        pay("12.50", "1.50", 1);
        VsboxBackend.Request create = backend.getRequests("/vsbox_create_transaction").get(0);
        assertEquals("12.50", create.query.get("amount"));
        assertEquals("1.50", create.query.get("tip"));
        assertEquals("42", create.query.get("trip_type"));
        assertEquals(sbox.getMobileId(), create.query.get("mobile_id"));
        List<VsboxBackend.Transaction> done = backend.getTransactions(sbox.getMobileId());
        assertEquals("SUCCESSFUL", done.get(0).state);
        assertEquals(42, done.get(0).trip.path("trip_type").asInt());
        // The progress reports follow the states of the payment, with the backend's transaction id.
        List<VsboxBackend.Request> progress = backend.getRequests("/vsbox_transaction_progress");
        StringBuilder states = new StringBuilder();
        for (VsboxBackend.Request r : progress) states.append(r.query.get("new_state")).append(' ');
        // Only the start of the state sequence is fixed, and the message shows the whole list on
        // failure.
        assertTrue(states.toString(), states.toString().startsWith("CREATE_TRANSACTION LOGGING_IN IN_TRANSACTION IDLE"));
        // At least one report must carry the id the backend stored for this transaction, which
        // ties the reports to this payment.
        assertTrue(progress.stream().anyMatch(r -> done.get(0).id.equals(r.query.get("welvorix_transaction_id"))));
        // Receipts are ready at the printer: the copy item shows.
        assertTrue(PrinterSupport.INSTANCE.isDataReady());
        assertTrue(menu().findItem(R.id.printer_copy).isVisible());
    }

    @Test
    public void readerPageOpensAtOnceWhenLoggedIn() throws Exception {
        start(true);
        clickMenu(R.id.sumup_login);
        runScreen(LoginActivity.class, 994, false);
        runScreen(CardReaderPageActivity.class, 993, true);
        waitForShown("||");
        clickMenu(R.id.sumup_login);
        CardReaderPageActivity reader = runScreen(CardReaderPageActivity.class, 993, true);
        assertEquals(SumUpAPI.RESULT_SUCCESSFUL, shadowOf(reader).getResultIntent().getIntExtra("smp-result-code", 0));
        assertEquals(2, backend.getRequests("/vsbox_request_token").size());
        // null means no started activity is left waiting, so no extra login screen followed the
        // reader.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void switchingTheProviderStoresItAtTheBackendAndInThePreferences() throws Exception {
        start(false);
        clickMenu(R.id.sumup_switch_on);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForShown("Zahlungssystem|SUMUP aktiv|");
        assertEquals("SUMUP", backend.getProvider(sbox.getMobileId()));
        assertTrue(SumupSupport.INSTANCE.isEnabled(false));
        clickMenu(R.id.sumup_switch_off);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Only the first two lines are compared here, so the third line may hold anything.
        waitFor(() -> "Zahlungssystem|CONCARDIS aktiv".equals(line(R.id.line1) + "|" + line(R.id.line2)));
        assertEquals("CONCARDIS", backend.getProvider(sbox.getMobileId()));
        assertFalse(SumupSupport.INSTANCE.isEnabled(false));
    }

    @Test
    public void testModeTakesOnlyOnePointZeroOneAndEndsAfterTenMinutes() throws Exception {
        start(false);
        clickMenu(R.id.sumup_test_on);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(SumupSupport.INSTANCE.isTestMode());
        waitForShown("Sumup ausprobieren|ist aktiv| (SumUp ausprobieren)");
        click(R.id.Payment);
        AlertDialog entry = dialog();
        ((EditText) entry.findViewById(R.id.inputAmount)).setText("5.00");
        press(entry, DialogInterface.BUTTON_POSITIVE);
        waitForShown("Betrag 5.00 nicht erlaubt.|Im Test nur 1.01 möglich| (SumUp ausprobieren)");
        assertTrue(backend.getRequests("/vsbox_create_transaction").isEmpty());

        // The tip is "0" with product 0. pay expects the test notice on the third line because
        // test mode is still on.
        pay("1.01", "0", 0);
        assertEquals("true", backend.getRequests("/vsbox_create_transaction").get(0).query.get("test_mode"));

        // Advances the main looper's clock by 600 seconds, so delayed work due within ten minutes
        // runs, including the timeout that ends test mode.
        ShadowLooper.idleMainLooper(600, TimeUnit.SECONDS);
        assertFalse(SumupSupport.INSTANCE.isTestMode());
        assertEquals("SumUp ausprobieren|ist beendet (Timeout)", line(R.id.line1) + "|" + line(R.id.line2));
    }

    @Test
    public void historyRefundAndReceiptCopy() throws Exception {
        start(true);
        pay("20.00", "0", 0);
        pay("8.00", "2.00", 1);

        click(R.id.History);
        waitFor(() -> "Transaktionen".equals(shadowOf(dialog()).getTitle().toString()));
        ListView history = findList(dialog());
        assertEquals(2, history.getAdapter().getCount());
        assertTrue(history.getAdapter().getItem(0).toString(), history.getAdapter().getItem(0).toString().startsWith("Buchung OK"));
        assertTrue(history.getAdapter().getItem(0).toString().endsWith("10.00EUR"));
        press(dialog(), DialogInterface.BUTTON_POSITIVE);

        click(R.id.Refund);
        waitFor(() -> "Buchung wählen".equals(shadowOf(dialog()).getTitle().toString()));
        ListView refundable = findList(dialog());
        assertEquals(2, refundable.getAdapter().getCount());
        refundable.setItemChecked(1, true);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The second positive press answers the confirmation dialog that follows the choice.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitForShown("Storno erfolgreich|20.00 EUR|");
        List<VsboxBackend.Transaction> all = backend.getTransactions(sbox.getMobileId());
        assertTrue(all.get(0).refunded);
        assertEquals("REFUND", all.get(2).type);

        // The receipt copy opens a dialog titled Belegdruck whose view says the receipt is
        // printing, after which the printer holds data again.
        click(R.id.Receipt);
        waitFor(() -> "Belegdruck".equals(shadowOf(dialog()).getTitle().toString()));
        assertEquals("Beleg wird gedruckt", ((TextView) shadowOf(dialog()).getView()).getText().toString());
        assertTrue(PrinterSupport.INSTANCE.isDataReady());
    }

    @Test
    public void tripPointsOfTheMeterGoWithThePayment() throws Exception {
        start(true);
        LocationManager locations = activity.getService().getSystemService(LocationManager.class);
        // The location is set before each switch, so the start is 52.52/13.405 and the destination
        // is 52.5/13.3.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.52, 13.405));
        activity.getService().getChassis().onSwitch(true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(52.5, 13.3));
        activity.getService().getChassis().onSwitch(false);

        pay("30.00", "0", 0);
        JsonNode trip = backend.getTransactions(sbox.getMobileId()).get(0).trip;
        assertEquals(41, trip.path("trip_type").asInt());
        assertEquals(52.52, trip.path("start_latitude").asDouble(), 1e-9);
        assertEquals(13.3, trip.path("dest_longitude").asDouble(), 1e-9);
        assertTrue(trip.path("dest_time").asLong() >= trip.path("start_time").asLong());
        // start_addr is an array of three entries, and the first one holds the latitude with five
        // decimals, as in "52.52000".
        assertEquals(3, trip.path("start_addr").size());
        assertTrue(trip.toString(), trip.path("start_addr").path(0).asText().contains("52.52000"));
    }

    @Test
    public void failedCheckoutIsRetriedOnceThroughAFreshLoginThenReportedFailed() throws Exception {
        start(true);
        click(R.id.Payment);
        AlertDialog entry = dialog();
        ((EditText) entry.findViewById(R.id.inputAmount)).setText("9.00");
        press(entry, DialogInterface.BUTTON_POSITIVE);
        // The reader is not logged in yet, so the first attempt starts with the login screen.
        runScreen(LoginActivity.class, 991, false);
        declined();
        // The retry logs in again, even though the reader is logged in.
        runScreen(LoginActivity.class, 991, false);
        declined();
        waitForShown("Zahlung fehlgeschlagen|Karte abgelehnt|");
        assertEquals("FAILED", backend.getTransactions(sbox.getMobileId()).get(0).state);
        assertEquals(1, backend.getRequests("/vsbox_create_transaction").size());
    }

    /** The checkout screen ends with "transaction failed". */
    private void declined() throws Exception {
        // The checkout screen is never built. Its result goes straight back as RESULT_CANCELED,
        // with the failure code and message extras.
        ShadowActivity.IntentForResult checkout = nextScreen(CardReaderPaymentAPIDrivenPageActivity.class, 992);
        shadowOf(activity).receiveResult(checkout.intent, Activity.RESULT_CANCELED, new Intent()
                .putExtra("smp-result-code", SumUpAPI.RESULT_ERROR_TRANSACTION_FAILED).putExtra("smp-message", "Karte abgelehnt"));
        ShadowLooper.idleMainLooper();
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each location carries the time at which it was made, so the second point's time is not
        // earlier than the first's.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static ListView findList(AlertDialog dialog) {
        View view = shadowOf(dialog).getView();
        // Returns null when the dialog's content view is not a ListView.
        return view instanceof ListView ? (ListView) view : null;
    }
}
