package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings: the default SharedPreferences file, which the settings screen writes.
 */
public final class PreferenceAccess
{
    private PreferenceAccess()
    { }

    public static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
