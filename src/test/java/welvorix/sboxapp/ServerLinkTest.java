package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.reader.protocol.RequestFrame;
import standin.sbox.SBoxServer;

/** The radio link to the dispatch server (the loopback stand-in), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServerLinkTest {

    static final long WAIT = 5000;

    private SBoxServer server;
    private TerminalService service;

    /** Presses a key of the main page (its touch listener ends in onClick). */
    static void press(TerminalActivity activity, int id) {
        View key = activity.findViewById(id);
        assertNotNull(key);
        activity.onClick(key);
        ShadowLooper.idleMainLooper();
    }

    /** A line of the 4x20 display as the main page's parser holds it. */
    static String line(TerminalService service, int row) {
        return service.getConnectionHelper().getState().lines[row].trim();
    }

    /** Waits (driving the main looper) until the condition holds. */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        return LinkedApp.await(condition, WAIT);
    }

    /** The app's main activity, started and connected to the server through the Connect key. */
    static TerminalActivity startConnected(SBoxServer server) throws Exception {
        TerminalActivity activity = TerminalActivityTest.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        assertFalse(activity.getService().isSBoxConnected());
        press(activity, R.id.connectButton);
        assertTrue("logged on", await(() -> server.isLinked()
                && activity.getService().getChassis().isPrinterReady()));
        return activity;
    }

    @After
    public void tearDown() {
        if (service != null)
            service.terminateSBoxConnect();
        ShadowLooper.idleMainLooper();
        if (server != null)
            server.close();
    }

    @Test
    public void connectKeyLogsOnAndTheDialogDisconnects() throws Exception {
        server = LinkedApp.serve("K1", new byte[4400], java.util.Map.of());
        TerminalActivity activity = startConnected(server);
        service = activity.getService();
        assertTrue(service.isSBoxConnected());
        assertEquals("K1", server.getKey());
        // The settings frame (action 0x80) names the app and the switch-on reason 0.
        RequestFrame settings = server.awaitFrame(SBoxServer.CMD_DATA, 0x80, WAIT);
        assertNotNull(settings);
        assertEquals("PLYAPP", SBoxServer.text(settings, 16).substring(0, 6));
        assertEquals(0, settings.byteAt(15));
        assertNotNull(server.awaitJson("fileMd5", WAIT));

        press(activity, R.id.connectButton);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Von Server trennen?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isSBoxConnected());
        assertEquals(1, service.getConnectionType());
        assertTrue("link dropped", await(() -> !server.isLinked()));
    }

    @Test
    public void bootStartConnectsWithReasonReconnect() throws Exception {
        server = LinkedApp.serve("K2", new byte[4400], java.util.Map.of());
        Intent boot = new Intent(RuntimeEnvironment.getApplication(), TerminalService.class)
                .putExtra("startedBy", Intent.ACTION_BOOT_COMPLETED);
        service = Robolectric.buildService(TerminalService.class, boot).create().startCommand(0, 1).get();
        assertTrue(service.isSBoxConnected());
        RequestFrame settings = server.awaitFrame(SBoxServer.CMD_DATA, 0x80, WAIT);
        assertNotNull(settings);
        assertEquals(1, settings.byteAt(15));
        // The settings frame carries the mobile id the log-on gave.
        assertEquals(SBoxServer.mobileIdFor("K2"), SBoxServer.text(settings, 26).substring(0, 5));
    }

    @Test
    public void serverFramesAndFilesReachTheTerminal() throws Exception {
        server = LinkedApp.serve("K4", new byte[4400], java.util.Map.of());
        TerminalActivity activity = startConnected(server);
        service = activity.getService();
        Context app = RuntimeEnvironment.getApplication();

        // Files: the setup (two hp.sub records, the info page on, a status text) and the others.
        byte[] setup = new byte[4400];
        setup[2673] = 2;
        setup[4354] = 1;
        System.arraycopy("Taste druecken".getBytes(), 0, setup, 3492, 14);
        byte[] hp = new byte[62];
        java.util.Arrays.fill(hp, (byte) ' ');
        System.arraycopy("Hauptbahnhof".getBytes(), 0, hp, 0, 12);
        System.arraycopy("Flughafen".getBytes(), 0, hp, 31, 9);
        server.sendRecord("hp.sub", hp);
        server.sendRecord("setup.bin", setup);
        server.sendRecord("logo.png", new byte[] {1, 2, 3});
        server.sendRecord("cfg.json", "{}".getBytes());
        File cfg = new File(app.getFilesDir(), "cfg.json");
        assertTrue(await(() -> cfg.exists() && prefs.PreferenceAccess.getPreferences(app)
                .getString("MD5_cfg.json", "").equals(SBoxServer.md5("{}".getBytes()))));
        assertEquals(3, new File(app.getFilesDir(), "logo.png").length());
        // The new setup enables the info page (onPosition -> the pages are counted again).
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        assertTrue(await(() -> pager.getAdapter().getCount() == 2));

        // Order text on the idle screen.
        server.sendText(SBoxServer.FIELD_INFO_TEXT, 0, "Auftrag Markt 5");
        assertTrue(await(() -> "Auftrag Markt 5".equals(line(service, 0))));

        // A free offer shows until key 2 releases it (response 3).
        byte[] offer = ".........Angebot frei".getBytes();
        offer[1] = 0;
        offer[2] = 60;
        offer[3] = 0;
        offer[4] = 0;
        server.sendData(SBoxServer.FIELD_FREE_OFFER, offer);
        assertTrue(await(() -> "Angebot frei".equals(line(service, 0))));
        press(activity, R.id.twoButton);
        RequestFrame release = server.awaitFrame(SBoxServer.CMD_DATA, 0x32, WAIT);
        assertNotNull(release);
        assertEquals(3, release.byteAt(15));

        // Info-page column 0 gives both records new values: the info page lists them.
        server.sendData(SBoxServer.FIELD_INFO_COLUMN, new byte[] {0x35});
        InfoFragment info = (InfoFragment) pager.getAdapter().instantiateItem(pager, 1);
        assertTrue(await(() -> info.getListAdapter() != null && info.getListAdapter().getCount() == 2));
        // The offer list (field 10, run-length nibbles) sets record 1 of row 0 to 7.
        server.sendData(SBoxServer.FIELD_OFFER_LIST, new byte[] {(byte) 0xF0, 0x01, 0x7F});
        assertTrue(await(() -> {
            for (int i = 0; i < info.getListAdapter().getCount(); i++) {
                Object item = info.getListAdapter().getItem(i);
                if (item instanceof app.device.LocationItem && ((app.device.LocationItem) item).getValue(0) == 7)
                    return true;
            }
            return false;
        }));

        // Setup write, then the server reads the block back.
        server.sendSetupWrite(100, new byte[] {7, 8, 9});
        server.sendSetupRead(100);
        RequestFrame block = server.awaitFrame(SBoxServer.CMD_DATA, SBoxServer.FIELD_SETUP_READ, WAIT);
        assertNotNull(block);
        assertEquals(0x80, block.byteAt(15));
        assertEquals(100, block.byteAt(16));
        assertEquals(7, block.byteAt(17));
        assertEquals(9, block.byteAt(19));
        // A write that ends at the setup's last byte is stored too.
        server.clearReceived();
        server.sendSetupWrite(4397, new byte[] {4, 5, 6});
        server.sendSetupRead(4370);
        block = server.awaitFrame(SBoxServer.CMD_DATA, SBoxServer.FIELD_SETUP_READ, WAIT);
        assertNotNull(block);
        assertEquals(6, block.byteAt(17 + 29));

        // An alarm sets the cancel bit of what the app sends; the reset clears it, as the
        // status the server asks for shows.
        service.getChassis().onAlarm();
        RequestFrame alarm = server.awaitFrame(SBoxServer.CMD_DATA, 0x36, WAIT);
        assertNotNull(alarm);
        assertEquals(0x10, alarm.byteAt(13) & 0x10);
        server.sendData(SBoxServer.FIELD_RESET, new byte[0]);
        server.sendData(SBoxServer.FIELD_STATUS_REQUEST, new byte[0]);
        RequestFrame status = server.awaitFrame(SBoxServer.CMD_DATA, 0x06, WAIT);
        assertNotNull(status);
        assertEquals(0, status.byteAt(13) & 0x10);

        // Printer rows: two chunks; between them the display asks for a key, which resumes.
        server.sendPrinterRow(1, 1, true, "Zeile 1\u001b^Zeile 2".getBytes());
        assertTrue(await(() -> "Taste druecken".equals(line(service, 0))));
        press(activity, R.id.oneButton);
        assertTrue(await(() -> !"Taste druecken".equals(line(service, 0))));
    }

    @Test
    public void keysOpenTheScreensAndSendTheirEntries() throws Exception {
        server = LinkedApp.serve("K5", new byte[4400], java.util.Map.of());
        TerminalActivity activity = startConnected(server);
        service = activity.getService();
        // F1 opens the command screen; the number line has the cursor (row 1, column 19).
        press(activity, R.id.pause);
        ShadowLooper.idleMainLooper();
        assertEquals("F1 Nummer:", line(service, 0));
        app.device2.ReceiptBuffer state = service.getConnectionHelper().getState();
        assertTrue(state.active);
        assertEquals(1, state.lineCount);
        assertEquals(19, state.bottomMargin);
        press(activity, R.id.oneButton);
        press(activity, R.id.twoButton);
        press(activity, R.id.equal);
        RequestFrame command = server.awaitFrame(SBoxServer.CMD_DATA, 0x31, WAIT);
        assertNotNull(command);
        assertEquals(241, command.byteAt(15));
        assertTrue(SBoxServer.text(command, 16).startsWith("012"));
    }
}
