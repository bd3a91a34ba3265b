/*
 * Checks under Robolectric that the settings screen's preference listeners refuse or store what
 * they are given, that changed settings reach the terminal screen and the debug-code check, and
 * that the information screen loads its page. Each test builds a fresh activity. Preferences are
 * driven either straight through their listeners or through the list rows, as a tap would do it.
 * Stored values are read back from the app's own preferences.
 */
package welvorix.sboxapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The settings screen stores what it is given; the information screen loads its page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInfoTest {

    /**
     * Reads the SharedPreferences the app itself uses, through PreferenceAccess, so assertions see
     * exactly what the screens wrote.
     */
    private static SharedPreferences prefs(android.content.Context context) {
        return prefs.PreferenceAccess.getPreferences(context);
    }

    /**
     * A key with the "nfc:" prefix must be refused and must leave the activity result at 0. A
     * plain key is accepted and sets the activity's result to the fixed code asserted below.
     */
    @Test
    public void loginKeyWithPrefixIsRefusedAndPlainKeyAsksForRestart() {
        KiViSettingsActivity activity = Robolectric.buildActivity(KiViSettingsActivity.class).setup().get();
        Preference login = activity.findPreference("loginKey");
        // Returning false from onPreferenceChange is what keeps Android from saving the new value.
        assertFalse(login.getOnPreferenceChangeListener().onPreferenceChange(login, "nfc:ABC"));
        assertEquals(0, shadowOf(activity).getResultCode());
        assertTrue(login.getOnPreferenceChangeListener().onPreferenceChange(login, "ABC"));
        assertEquals(-1159983106, shadowOf(activity).getResultCode());
    }

    /**
     * The volume row opens an AlertDialog whose content view is a SeekBar. The chosen progress is
     * stored as a string, so progress 42 becomes "42". The two navigation checkboxes exclude each
     * other.
     */
    @Test
    public void volumeDialogStoresThePercentAndNavigationAppsExcludeEachOther() {
        KiViSettingsActivity activity = Robolectric.buildActivity(KiViSettingsActivity.class).setup().get();
        Preference volume = activity.findPreference("audio_volume_max_percent");
        volume.getOnPreferenceClickListener().onPreferenceClick(volume);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar seek = (SeekBar) shadowOf(dialog).getView();
        seek.setProgress(42);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the positive button posted before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("42", prefs(activity).getString("audio_volume_max_percent", null));

        CheckBoxPreference google = (CheckBoxPreference) activity.findPreference("navigation_google");
        CheckBoxPreference geo = (CheckBoxPreference) activity.findPreference("navigation_geo_uri");
        // Geo is checked first, so the assertion below proves that the Google listener cleared it
        // rather than that it was never on.
        geo.setChecked(true);
        google.getOnPreferenceChangeListener().onPreferenceChange(google, Boolean.TRUE);
        assertFalse(geo.isChecked());
    }

    /** Clicks the settings row of the preference, as the driver would. */
    private static void click(KiViSettingsActivity activity, String key) {
        // Going through the ListView runs the preference's own click handling, such as toggling or
        // opening a dialog, as a tapped row would, unlike calling a listener directly.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The view argument is null because only the position and the id are needed. The
                // first row whose key matches is clicked and the scan stops.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Failing here points at a missing key rather than at a confusing later assertion.
        throw new AssertionError("no row for " + key);
    }

    /**
     * Each setting is changed through its row and then checked where the app reads it: the boot
     * flag in the preferences, the crash-report option in the terminal's options menu, and the
     * debug code through VsBoxTools.
     */
    @Test
    public void startOnBootCrashReportsAndDebugCodeReachTheApp() {
        KiViSettingsActivity settings = Robolectric.buildActivity(KiViSettingsActivity.class).setup().get();
        click(settings, "pref_start_on_boot");
        // A row click toggles a checkbox preference, so this holds only because the flag starts
        // out false.
        assertTrue(prefs(settings).getBoolean("pref_start_on_boot", false));

        click(settings, "acra.enable");
        // The terminal is started after the change, so its menu is built with the updated option,
        // and the report item must then be hidden.
        TerminalActivity terminal = TerminalActivityTest.start(new android.content.Intent());
        RoboMenu menu = new RoboMenu(terminal);
        terminal.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.acra_report).isVisible());

        // The debug-code row opens a dialog with an edit field. The text holds two comma-joined
        // entries, and after confirming, the second one, "offer-test", must be found.
        click(settings, "debugcode");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(android.R.id.edit)).setText("ft,offer-test");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(VsBoxTools.containsDebugCode("offer-test"));
    }

    /**
     * The WebView is looked up by its layout id as written and must have loaded the URL from the
     * infoUrl string resource.
     */
    @Test
    public void informationActivityLoadsTheInfoPage() {
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.cust_info_param_witdh);
        assertEquals(activity.getString(R.string.infoUrl), shadowOf(web).getLastLoadedUrl());
    }
}
