package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welvorix.sboxapp.ServerLinkTest.WAIT;
import static welvorix.sboxapp.ServerLinkTest.await;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.reader.protocol.RequestFrame;
import standin.sbox.SBoxServer;

/** The server's JSON commands and the chassis events the service turns into UI steps. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommandsTest {

    private SBoxServer server;
    private TerminalService service;

    @After
    public void tearDown() {
        if (service != null)
            service.terminateSBoxConnect();
        ShadowLooper.idleMainLooper();
        if (server != null)
            server.close();
    }

    private static SharedPreferences prefs() {
        return prefs.PreferenceAccess.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void jsonCommandsReachTheirHandlers() throws Exception {
        server = LinkedApp.serve("K7", new byte[4400], java.util.Map.of());
        TerminalActivity activity = ServerLinkTest.startConnected(server);
        service = activity.getService();

        // A message without a command is passed over; the commands after it are still handled.
        server.sendJson("{\"preferenceName\":\"example_text\"}");
        server.sendJson("{\"cmd\":\"setPreference\",\"preferenceName\":\"example_text\",\"preferenceValue\":\"Wagen 7\"}");
        // A driver logs on whose picture the app lacks: it asks for the driver's card.
        server.sendJson("{\"cmd\":\"optitaxLogon\",\"anmeld\":\"T\",\"drvTag\":\"A1B2\",\"md5\":\"00ff\",\"angemeldetAuf\":\"W7\"}");
        assertNotNull(server.awaitJson("requestFunkausweis", WAIT));
        assertEquals("Wagen 7", prefs().getString("example_text", null));
        assertEquals("W7", prefs().getString("angemeldetAuf", null));
        assertEquals("nfc:A1B2", prefs().getString("driverKey", null));
        server.sendJson("{\"cmd\":\"funkausweis\",\"ausweisNr\":\"4712\",\"ausweisInfo\":\"Fahrer B\"}");
        server.sendJson("{\"cmd\":\"requestGeocode\",\"requestId\":\"r1\",\"locationName\":\"Markt\"}");
        String geo = server.awaitJson("geoCodeResult", WAIT);
        assertNotNull(geo);
        assertTrue(geo, geo.contains("\"requestId\":\"r1\"") && geo.contains("\"error\""));
        assertEquals("4712", prefs().getString("ausweisNr", null));

        // Payment commands go to PayManager: the first starts a session, the next finds it busy.
        server.sendJson("{\"cmd\":\"charge\",\"betrag\":1000}");
        assertTrue(await(() -> service.getTransactionState().getState() == PaymentSession.PaymentState.REQUEST_FRAGMENT));
        server.sendJson("{\"cmd\":\"historyList\"}");
        String busy = server.awaitJson("transactionStatus", WAIT);
        assertNotNull(busy);
        assertTrue(busy, busy.contains("ERROR_BUSY"));
        server.sendJson("{\"cmd\":\"stornoResult\",\"status\":\"storniert\"}");
        assertTrue(await(() -> service.getTransactionState().getState() == PaymentSession.PaymentState.DONE));
        assertEquals("Storno", service.getTransactionState().getDisplayLines()[0]);
        server.sendJson("{\"cmd\":\"printReceiptResult\",\"info1\":\"Beleg\",\"info2\":\"gedruckt\"}");
        assertTrue(await(() -> "gedruckt".equals(service.getTransactionState().getDisplayLines()[1])));
    }

    @Test
    public void refusedLogOnsShowTheirDialogs() throws Exception {
        server = LinkedApp.serve("K8", new byte[4400], java.util.Map.of());
        TerminalActivity activity = TerminalActivityTest.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        service = activity.getService();

        // Another device logs on with the same key before the app writes the burst that follows its
        // log-on: the server refuses this link (reason 2) and closes it, so a burst write fails. Holding
        // the display parser stops the radio thread at onFlag's first display frame, before the burst.
        synchronized (service.getConnectionHelper()) {
            ServerLinkTest.press(activity, R.id.connectButton);
            assertTrue(await(() -> service.getChassis().isPrinterReady()));
            try (Socket other = new Socket(server.getHost(), server.getPort())) {
                other.setSoTimeout((int) WAIT);
                byte[] login = "K8,other".getBytes(StandardCharsets.ISO_8859_1);
                RequestFrame frame = new RequestFrame();
                frame.allocate(login.length);
                frame.setCommand(SBoxServer.CMD_LOGON);
                frame.writeBytes(login, 14);
                OutputStream out = other.getOutputStream();
                out.write(frame.getBytes());
                out.flush();
                // The server answers the new device after it has refused and closed the old link.
                assertEquals(SBoxServer.CMD_LOGON, other.getInputStream().readNBytes(20)[2]);
            }
        }
        assertTrue(await(() -> !service.isSBoxConnected()));
        assertEquals(1, service.getConnectionType());
        assertTrue(message().contains("anderes Mobilgerät"));

        // A key that is not activated (reason 3) asks for the vehicle number and mails the request.
        server.refuse("K8", SBoxServer.REFUSED_NOT_ACTIVATED);
        prefs().edit().putString("adminKey", "qr:A1").commit();
        ServerLinkTest.press(activity, R.id.connectButton);
        assertTrue(await(() -> message().contains("freigeschaltet")));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) shadowOf(dialog).getView();
        number.setText("12");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        Intent send = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Alias: 12"));

        // An empty key fails (reason 1).
        prefs().edit().putString("loginKey", "").commit();
        ServerLinkTest.press(activity, R.id.connectButton);
        assertTrue(await(() -> message().contains("Anmeldung am Server ist fehlgeschlagen")));
    }

    private static String message() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }
}
