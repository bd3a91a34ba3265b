/*
 * Starts TerminalActivity the way the app is started, with a real TerminalService bound, and
 * checks its pages, its menu items, its display lines and its login links and NFC tags. start
 * binds a new service before setting the activity up, so the activity connects to that service.
 * SettingsAndInfoTest reuses start. Stored keys and sizes are read back from the app's
 * preferences.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The terminal screen as the app starts it: its pages, its menu and the login links and tags. */
@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest {

    /**
     * Creates the real service and hands it to bindService, as the system would. BluetoothDiscovery
     * is one object for the whole test run: what an earlier test's app registered in it is dropped,
     * and the earlier test's link ends, so it does not log on at this test's server.
     */
    private static TerminalService previous;

    /**
     * Reads both fields with get(null), so they must be static collections, and a missing field
     * fails the test. The previous service is stopped before the new one is created, and previous
     * is replaced last, so the next call stops this one.
     */
    static TerminalService bindService() {
        try {
            for (String field : new String[] {"listeners", "activeFilters"}) {
                java.lang.reflect.Field f = app.device.BluetoothDiscovery.class.getDeclaredField(field);
                f.setAccessible(true);
                ((java.util.Collection<?>) f.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (previous != null) {
            previous.terminateSBoxConnect();
            // Idling lets the ended link's posted work finish before the new service exists.
            ShadowLooper.idleMainLooper();
        }
        TerminalService service = Robolectric.buildService(TerminalService.class).create().get();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), TerminalService.class);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        previous = service;
        return service;
    }

    static TerminalActivity start(Intent intent) {
        // Binding first makes the activity's bindService during setup reach the new service.
        // Idling afterwards lets posted start-up work run before the activity is returned.
        bindService();
        ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static TerminalActivity start() {
        // Uses the launcher's intent, so the activity starts with the same intent as from the home
        // screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    private static SharedPreferences prefs() {
        return prefs.PreferenceAccess.getPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theFivePagesOpen() throws Exception {
        // The server's setup enables the info (1), driver (2), payment (4) and voucher (0x10) pages.
        byte[] setup = new byte[4400];
        setup[4354] = 0x17;
        // The 4400 bytes reach past index 4354, and all other bytes stay zero.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "setup.bin").toPath(), setup);
        bindService();
        ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class).setup();
        controller.get().getService().startSBoxConnect(3);
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        for (int page = 0; page < 5; page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
            assertNotNull("page " + page, fragment.getView());
            assertTrue("page " + page, fragment.isResumed());
        }
    }

    @Test
    public void menuOpensSettingsAndChangesTheFontSize() {
        TerminalActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_kivi_settings));
        assertEquals(KiViSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_size_plus));
        float larger = prefs().getFloat("CharSizePortrait", 0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_size_minus));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_font_size_minus));
        assertTrue(larger > 0);
        // The 0.01 tolerance absorbs float rounding in the stored size.
        assertEquals(larger - 2, prefs().getFloat("CharSizePortrait", 0), 0.01);
    }

    @Test
    public void versionDialogShowsTheVersions() {
        TerminalActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.version_dialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = shadowOf(dialog).getMessage().toString();
        // The version dialog's text must include the card-payment library's version after
        // "Kartenzahlung: ".
        assertTrue(text, text.contains("Kartenzahlung: " + io.mpos.Mpos.getVersion()));
    }

    @Test
    public void paddedLinesKeepTheirWidthSoLaterTextStaysVisible() {
        TerminalProtocol display = start().getService().getConnectionHelper();
        display.writeLine(3, 0, "F5 senden", true);
        display.writeLine(3, 11, "F3 Abbr.", true);
        assertEquals("F5 senden  F3 Abbr. ", display.getState().lines[3]);
    }

    @Test
    public void navigationGoesToTheDestinationTheServerGave() {
        TerminalActivity activity = start();
        TerminalService service = activity.getService();
        // 0x00A4CB80 = 10800000 = 3.0 degrees, 0x00B71B00 = 12000000 = 3.333333 degrees
        service.onCommand("00A4CB8000B71B00");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.navigation_item));
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // Only the start of the geo URI is fixed: the q coordinates have six decimals, and the
        // label in brackets is not checked.
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("geo:0,0?q=3.000000,3.333333("));
    }

    @Test
    public void loginLinksAndTagsStoreTheirKeys() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // Each start binds a fresh service and a new activity. The link's query is stored
        // upper-cased with a "qr:" prefix, so "ab12" from a drv link becomes "qr:AB12" under
        // driverKey, and "x9" from an admin link becomes "qr:X9" under adminKey.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("sbox://drv?ab12")));
        assertEquals("qr:AB12", prefs().getString("driverKey", null));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("sbox://admin?x9")));
        assertEquals("qr:X9", prefs().getString("adminKey", null));

        // The mock tag's id is 04 A1 5C, and the stored key is "nfc:" followed by the id in
        // upper-case hex, "nfc:04A15C".
        Tag tag = Tag.createMockTag(new byte[] {0x04, (byte) 0xA1, 0x5C}, new int[0], new Bundle[0], 0L);
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("sbox://id")).putExtra(NfcAdapter.EXTRA_TAG, tag);
        start(nfc);
        assertEquals("nfc:04A15C", prefs().getString("loginKey", null));
    }
}
