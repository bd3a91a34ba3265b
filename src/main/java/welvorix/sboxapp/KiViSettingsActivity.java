/*
 * Builds a single-pane settings screen. It loads the general preferences from XML and then adds,
 * in code, preferences for start on boot, a beeper workaround, navigation, the server login key,
 * error reports and a debug code, and it links a volume-limit preference to a SeekBar dialog. The
 * screen is filled in onPostCreate, after onCreate has enabled the Up button. A static listener
 * keeps a preference's summary text in step with its stored value. Instance listeners keep the two
 * navigation checkboxes mutually exclusive, validate the login key, and store the SeekBar volume
 * as a percent string.
 */
package welvorix.sboxapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.List;

public class KiViSettingsActivity extends PreferenceActivity {
    /**
     * One listener shared by every bound preference; it updates the summary and always accepts the
     * change.
     */
    private static final Preference.OnPreferenceChangeListener summaryChangeListener =
            (preference, value) -> {
                return updateSummaryForValue(preference, value);
            };

    /**
     * An instance field rather than a static one, because its handler looks up the sibling
     * checkbox through this activity's findPreference.
     */
    private final Preference.OnPreferenceChangeListener navigationListener =
            (preference, value) ->
                    onNavigationPreferenceChange(preference, value);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        addPreferences();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton();
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryChangeListener
     */
    static void initializeSummary(Preference preference) {
        initializeSummaryValue(preference);
    }

    /**
     * Sets the summary at once from the stored string, or from an empty string when nothing is
     * stored yet, and again on each later change.
     */
    private static void initializeSummaryValue(Preference preference)
    {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryChangeListener);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryChangeListener.onPreferenceChange(preference,
                        PreferenceManager.getDefaultSharedPreferences(preference
                                        .getContext())
                                .getString(preference.getKey(), ""));
    }

    /**
     * Determines whether the simplified settings UI should be shown. It is
     * always shown.
     */
    private static boolean isSinglePane(Context context) {
        return true;
    }

    private static boolean isLargeScreen(Context context) {
        // Only the size bits of screenLayout are compared. The size constants rise from small to
        // xlarge, so a value of xlarge or above means an extra-large screen.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Because isSinglePane returns true, no headers are loaded and the activity shows its
        // preference screen directly.
        if (!isSinglePane(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    private static boolean updateSummaryForValue(Preference preference, Object value)
    {
        // The new value arrives as an Object before it is stored; for a checkbox, toString gives
        // "true" or "false".
        String stringValue = value.toString();

        if (preference instanceof ListPreference) {
            // For list preferences, look up the correct display value in
            // the preference's 'entries' list (since they have separate labels/values).
            ListPreference listPreference = (ListPreference) preference;
            // List preferences store a value but show the entry label at the same index. For
            // example, a value found at index 2 shows entries[2], while an unknown value gives -1
            // and clears the summary.
            int prefIndex = listPreference.findIndexOfValue(stringValue);
            preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);

        } else if (preference instanceof RingtonePreference) {
            // For ringtone preferences, look up the correct display value
            // using RingtoneManager.
            if (TextUtils.isEmpty(stringValue)) {
                // Empty values correspond to 'silent' (no ringtone).
                preference.setSummary(R.string.pref_ringtone_silent);
            } else {
                // A non-empty value is parsed as a ringtone URI, and its title becomes the
                // summary.
                Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));

                if (ringtone == null) {
                    // Clear the summary if there was a lookup error.
                    preference.setSummary(null);
                } else {
                    // Set the summary to reflect the new ringtone display
                    // name.
                    String name = ringtone.getTitle(preference.getContext());
                    preference.setSummary(name);
                }
            }
        } else {
            // For all other preferences, set the summary to the value's
            // simple string representation.
            preference.setSummary(stringValue);
        }
        // Always true, so binding a summary never blocks a value from being saved.
        return true;
    }

    /**
     * This fragment shows general preferences only.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Bind the summaries of the preferences to their values. When
            // their values change, their summaries are updated to reflect
            // the new value.
            KiViSettingsActivity.initializeSummary(findPreference("example_text"));
            // Only these two keys get live summaries; the other preferences keep the summaries
            // they were given.
            KiViSettingsActivity.initializeSummary(findPreference("example_list"));
        }
    }

    private void enableHomeButton() {
        // Show the Up button in the action bar.
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar, so the Up button is enabled
        // only when a bar exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Update the list of preferences
     */

    private void addPreferences() {
        // With isSinglePane returning true this check never returns, but it keeps the preferences
        // built in code off any multi-pane layout.
        if (!isSinglePane(this)) {
            return;
        }

        addPreferencesFromResource(R.xml.pref_general);

        // Preferences built in code go either onto this root screen after the XML items or into
        // the categories created below.
        PreferenceGroup category = this.getPreferenceScreen();

        // start on boot
        CheckBoxPreference startOnBootPreference = new CheckBoxPreference(this);
        startOnBootPreference.setKey("pref_start_on_boot");
        startOnBootPreference.setTitle("Beim Systemstart starten");
        startOnBootPreference.setSummary(
                "Started die Verbindung zum Server, sobald das Gerät gestartet wird");
        startOnBootPreference.setDefaultValue(false);
        category.addPreference(startOnBootPreference);
        // Order -1 is lower than the orders 0, 1, ... that the screen gives items in the sequence
        // they are added, so this checkbox is listed first.
        startOnBootPreference.setOrder(-1);

        // beeper workaround
        CheckBoxPreference audioPreferece = new CheckBoxPreference(this);
        audioPreferece.setKey("audio_loop_bug_workaround");
        audioPreferece.setTitle("Beeper optimieren");
        audioPreferece.setSummary("Setzen, falls der Beeper nicht funktioniert.");
        audioPreferece.setDefaultValue(Boolean.FALSE);
        category.addPreference(audioPreferece);

        // The key comes from the general XML. Because the click handler returns true, the
        // preference's own editor is skipped and the SeekBar dialog opens instead. The null check
        // skips this step when the XML has no such key.
        Preference softAudio = findPreference("audio_volume_max_percent");
        if (softAudio != null) {
            softAudio.setOnPreferenceClickListener((pref) -> {
                return onVolumePreferenceClick(pref);
            });
        }

        // navigation
        PreferenceCategory navigationCategory = new PreferenceCategory(this);
        navigationCategory.setTitle("Navigation");
        // The category is added while empty. The navigation XML then appends its items to the root
        // screen after it, so those items follow its heading in the list.
        getPreferenceScreen().addPreference(navigationCategory);
        addPreferencesFromResource(R.xml.pref_navigation);
        // Both checkboxes share one listener, which unchecks the other box.
        findPreference("navigation_google").setOnPreferenceChangeListener(navigationListener);
        findPreference("navigation_geo_uri").setOnPreferenceChangeListener(navigationListener);

        // server
        PreferenceCategory loginCategory = new PreferenceCategory(this);
        loginCategory.setTitle("Server");
        getPreferenceScreen().addPreference(loginCategory);

        // login key
        EditTextPreference loginKeyPreference = new EditTextPreference(this);
        // The password input type masks the key while it is typed.
        loginKeyPreference.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        loginKeyPreference.setKey("loginKey");
        loginKeyPreference.setTitle("Anmeldeschlüssel");
        loginKeyPreference.setSummary("Schlüssel der virtuellen S-Box");
        loginKeyPreference.setDialogMessage("Vorsicht! Bei fehlerhafter Eingabe wird die Kommunikation mit der "
                                                    + "Zentrale unmöglich! "
                                                    + "Ändern Sie den Schlüssel nur, wenn Sie ganz sicher sind. "
                                                    + "Verwenden Sie normalerweise NFC Schlüssel. "
                                                    + "Manuelle Eingaben können vom Server abgelehnt werden.");
        // The change is stored only if onLoginKeyPreferenceChange returns true.
        loginKeyPreference.setOnPreferenceChangeListener((pref, newValue) -> {
            return onLoginKeyPreferenceChange(pref, newValue);
        });
        loginCategory.addPreference(loginKeyPreference);

        // acra
        PreferenceCategory acraCategory = new PreferenceCategory(this);
        acraCategory.setTitle("Fehlerberichte");
        getPreferenceScreen().addPreference(acraCategory);
        CheckBoxPreference acraEnablePreference = new CheckBoxPreference(this);
        // acra.enable is the preference key that ACRA reads to switch reporting on or off, and it
        // defaults to on here.
        acraEnablePreference.setKey("acra.enable");
        acraEnablePreference.setTitle("Fehlerberichte aktivieren");
        acraEnablePreference.setSummary("Fehlerberichte erzeugen und per email versenden.");
        acraEnablePreference.setDefaultValue(Boolean.TRUE);
        acraCategory.addPreference(acraEnablePreference);

        // debug
        EditTextPreference debugCodePreference = new EditTextPreference(this);
        debugCodePreference.setKey("debugcode");
        debugCodePreference.setTitle("Code für debugging");
        debugCodePreference.setSummary("Wird zur Fehlersuche verwendet");
        debugCodePreference.setDefaultValue("nodebug");
        // Placed in the error-report category; it holds "nodebug" until another value is saved.
        acraCategory.addPreference(debugCodePreference);
    }

    /**
     * Multi-pane only on extra large screens when the simplified UI is not used
     */
    @Override
    public boolean onIsMultiPane() {
        // Both conditions must hold, and isSinglePane is always true, so this always returns false
        // and the screen stays single-pane.
        return isLargeScreen(this) && !isSinglePane(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Goes to the parent activity declared for this activity in the manifest.
            androidx.core.app.NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean onNavigationPreferenceChange(Preference pref, Object value) {
        String key = pref.getKey();
        // Either branch clears the other box, whatever the new value is. Returning the new check
        // state stores a change to checked but refuses a change to unchecked, so a box is cleared
        // only by checking the other one.
        if (key.equals("navigation_google")) {
            CheckBoxPreference geoUri = (CheckBoxPreference) findPreference("navigation_geo_uri");
            geoUri.setChecked(false);
        } else if (key.equals("navigation_geo_uri")) {
            CheckBoxPreference googleMaps = (CheckBoxPreference) findPreference("navigation_google");
            googleMaps.setChecked(false);
        }
        return (Boolean) value;
    }

    private boolean onVolumePreferenceClick(Preference pref) {
        String key = pref.getKey();
        SharedPreferences sp = pref.getSharedPreferences();
        String defValue = "n.a.";
        // The volume is stored as a string. A missing key yields "n.a.", which fails to parse and
        // leaves 90, and the same happens for any other non-numeric text.
        String volumeStr = sp.getString(key, defValue);
        int volume = 90;
        try {
            volume = Integer.parseInt(volumeStr);
        }
        catch (NumberFormatException ex) {
            // keep the default volume
        }
        // The stored value changes only when OK is pressed in the dialog.
        showVolumeDialog(volume);
        return true;
    }

    private boolean onLoginKeyPreferenceChange(Preference pref, Object value) {
        if (value != null) {
            String key = (String) value;
            // A key that contains a colon, such as one typed with an nfc: or qr: prefix, is
            // refused with a toast and is not stored.
            if (key.contains(":")) {
                Toast.makeText(
                        this, "Geben Sie den Schlüssel ohne nfc: oder qr: ein.", Toast.LENGTH_LONG).show();
                return false;
            }
            Toast.makeText(this, "Anmeldeschlüssel gespeichert. Bitte APP neu starten.", Toast.LENGTH_LONG).show();
            // Sets this result code for the activity that started this one to read once it
            // finishes; the key itself is then stored because true is returned.
            setResult(-1159983106);
        }
        // A null value is accepted without a toast or a result code.
        return true;
    }

    public void showVolumeDialog(int persistedVolume)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final SeekBar volumeSeek = new SeekBar(this);
        // Progress values 0 to 100 map one to one onto the stored percent, and the SeekBar clamps
        // a stored value above 100 to 100.
        volumeSeek.setMax(100);
        volumeSeek.setProgress(persistedVolume);

        builder.setTitle("Maximale Lautstärke (0..100%)");
        builder.setView(volumeSeek);
        builder.setPositiveButton("OK", (dialog, which) -> { onVolumeConfirmed(volumeSeek, dialog, which); });

        builder.create();
        builder.show();
    }

    private void onVolumeConfirmed(final SeekBar pSeek, DialogInterface dialog, int which)
    {
        int newValue = pSeek.getProgress();
        Preference storePreference = findPreference("audio_volume_max_percent");
        SharedPreferences.Editor editor = storePreference.getEditor();
        // Written under the preference's own key as a decimal string, which is the format
        // onVolumePreferenceClick parses back. apply saves it asynchronously.
        editor.putString(storePreference.getKey(), String.valueOf(newValue));
        editor.apply();
        dialog.dismiss();
    }
}
