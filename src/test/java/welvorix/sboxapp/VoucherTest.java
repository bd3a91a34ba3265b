/*
 * Drives the voucher page of an app started through LinkedApp against the test server. Each test
 * enters a code, either typed and sent with the keyboard's done action or scanned as a QR result.
 * It then waits for the JSON command the app sends under "angebotList", answers with
 * voucherQueryResult messages and checks the page's HTML, its submit button, the beep and
 * VoucherManager's state. The timeouts are not waited out: the chassis scheduler's queue is copied
 * before an action, and runNewTask later finds the one task that action added and runs it on the
 * test thread.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import app.device2.Screen;
import app.device2.VoucherHelpHtml;
import app.device2.VoucherState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import standin.sbox.SBoxServer;

/** The voucher page: typed and scanned codes queried at the server, its answers, submit and the timeouts. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {

    /** BeepPlayer's beep sample. */
    private static final int BEEP_SOUND = 2131820547;

    /**
     * Waits up to 5 s for the next angebotList message and fails if none arrives. It then clears
     * the server's received list, so a later call cannot match the same message again, and parses
     * the JSON with Jackson.
     */
    private static JsonNode awaitVoucherCommand(SBoxServer server) throws Exception {
        String json = server.awaitJson("angebotList", 5000);
        assertNotNull(json);
        server.clearReceived();
        return new ObjectMapper().readTree(json);
    }

    /**
     * Reads the data last loaded into the page's WebView through Robolectric's shadow, which is
     * the HTML the page built from the server's voucherHTML.
     */
    private static String shownHtml(VoucherFragment page) {
        WebView web = page.getView().findViewById(R.id.wv_voucher);
        return shadowOf(web).getLastLoadData().data;
    }

    /**
     * Copies the scheduler's queue into a new list, so the removeAll and removeIf calls in
     * runNewTask change only the copy and never the executor's own queue.
     */
    private static List<Runnable> tasks(LinkedApp app) {
        return new ArrayList<>(((ScheduledThreadPoolExecutor) app.service.getChassisHandle().getScheduler()).getQueue());
    }

    /** Runs the one chassis task of this delay (in seconds) that was scheduled since {@code before}. */
    private static void runNewTask(LinkedApp app, List<Runnable> before, long seconds) {
        List<Runnable> added = tasks(app);
        added.removeAll(before);
        // Keeps only live tasks whose remaining delay lies in (seconds-3, seconds]. For seconds =
        // 30 that leaves tasks with delays 28 to 30, allowing for time passed since scheduling,
        // because getDelay truncates to whole seconds.
        added.removeIf(t -> {
            long delay = ((RunnableScheduledFuture<?>) t).getDelay(TimeUnit.SECONDS);
            return ((RunnableScheduledFuture<?>) t).isCancelled() || delay <= seconds - 3 || delay > seconds;
        });
        // Exactly one task must match; none or several means the action scheduled something other
        // than the expected timeout.
        assertEquals(1, added.size());
        RunnableScheduledFuture<?> task = (RunnableScheduledFuture<?>) added.get(0);
        ((ScheduledThreadPoolExecutor) app.service.getChassisHandle().getScheduler()).remove(task);
        // The task is removed from the queue first so the executor's thread cannot run it a second
        // time.
        task.run();
    }

    @Test
    public void typedCodeIsQueriedTheAnswerShownAndTheVoucherSubmitted() throws Exception {
        // Try-with-resources closes the app and its server at the end of each test.
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
            VoucherFragment page = app.page(Screen.VOUCHER_FRAGMENT);
            EditText code = page.getView().findViewById(R.id.et_voucher_code);
            code.requestFocus();
            code.setText("123456782");
            // Cleared right before the action, so the awaited command is the one this action sent.
            app.server.clearReceived();
            // 123456782 passes the code check and is sent to the server, while 123456789 further
            // down is refused locally.
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            JsonNode query = awaitVoucherCommand(app.server);
            assertEquals("voucherQuery", query.path("optitaxCmd").asText());
            assertEquals("123456782", query.path("voucherAbrufCode").asText());

            app.server.sendJson("{\"cmd\":\"angebotList\",\"optitaxCmd\":\"voucherQueryResult\","
                    + "\"voucherProgressState\":\"VS_CAN_CASH_VOUCHER\",\"voucherHTML\":\"<p>Gutschein 10 EUR</p>\"}");
            app.await(() -> shownHtml(page).contains("Gutschein 10 EUR"));
            View submit = page.getView().findViewById(R.id.b_scan3);
            // A VS_CAN_CASH_VOUCHER answer enables the submit button.
            assertTrue(submit.isEnabled());
            submit.performClick();
            assertEquals("voucherSubmit", awaitVoucherCommand(app.server).path("optitaxCmd").asText());
        }
    }

    @Test
    public void theServersBeepFlagDecidesTheBeep() throws Exception {
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
            VoucherFragment page = app.page(Screen.VOUCHER_FRAGMENT);
            // The beeper's SoundPool is private, so it is read by reflection. Marking the sample
            // as loaded lets the shadow record plays of it.
            SoundPool pool = ReflectionHelpers.getField(app.service.getConnectionHelper().getBeeper(), "pool");
            shadowOf(pool).notifyResourceLoaded(BEEP_SOUND, true);
            // false runs first, so the no-beep check happens before any play of the sample has
            // been recorded.
            for (boolean beep : new boolean[] {false, true}) {
                app.server.sendJson("{\"cmd\":\"angebotList\",\"optitaxCmd\":\"voucherQueryResult\","
                        + "\"voucherProgressState\":\"VS_CAN_CASH_VOUCHER\",\"voucherHTML\":\"<p>" + beep
                        + "</p>\",\"voucherBeep\":" + beep + "}");
                app.await(() -> shownHtml(page).contains("<p>" + beep + "</p>"));
                assertEquals(beep, shadowOf(pool).wasResourcePlayed(BEEP_SOUND));
            }
        }
    }

    @Test
    public void scannedCodeTimesOutAfter30sAndACashedVoucherReturnsToIdleAfter10s() throws Exception {
        try (LinkedApp app = LinkedApp.start(LinkedApp.setup(), Map.of())) {
            VoucherFragment page = app.page(Screen.VOUCHER_FRAGMENT);
            VoucherManager vouchers = app.service.getOfferHandler();
            // The QR text carries the code as its abrufcode parameter. The query must send both
            // the extracted code and the whole QR text.
            String qr = "https://x/deutschebahn-voucher?abrufcode=987654321";
            app.server.clearReceived();
            // Snapshot taken before the scan, so the 30 s timeout the scan schedules is the only
            // new task with that delay.
            List<Runnable> before = tasks(app);
            page.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
            JsonNode query = awaitVoucherCommand(app.server);
            assertEquals("987654321", query.path("voucherAbrufCode").asText());
            assertEquals(qr, query.path("voucherQRCode").asText());

            // Runs the query timeout at once; the manager moves to VS_ERROR_INPUT and shows the
            // timeout HTML.
            runNewTask(app, before, 30);
            app.await(() -> vouchers.getProgressState() == VoucherState.VS_ERROR_INPUT);
            assertEquals(VoucherHelpHtml.getTimeoutHtml(), vouchers.getDisplayText());

            // A fresh snapshot, so the 10 s return-to-idle task scheduled by the cashed answer is
            // found as new.
            before = tasks(app);
            app.server.sendJson("{\"cmd\":\"angebotList\",\"optitaxCmd\":\"voucherQueryResult\","
                    + "\"voucherProgressState\":\"VS_VOUCHER_CASHED\",\"voucherHTML\":\"<p>eingel&ouml;st</p>\"}");
            app.await(() -> vouchers.getProgressState() == VoucherState.VS_VOUCHER_CASHED);
            runNewTask(app, before, 10);
            app.await(() -> vouchers.getProgressState() == VoucherState.VS_IDLE);
            assertEquals(VoucherHelpHtml.getHelpHtml(), vouchers.getDisplayText());

            // A code that fails the check digit is refused without asking the server.
            EditText code = page.getView().findViewById(R.id.et_voucher_code);
            code.requestFocus();
            code.setText("123456789");
            code.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(VoucherState.VS_ERROR_INPUT, vouchers.getProgressState());
            // A null after 300 ms shows that no query reached the server.
            assertNull(app.server.awaitJson("angebotList", 300));
            assertFalse(page.getView().findViewById(R.id.b_scan3).isEnabled());
        }
    }
}
