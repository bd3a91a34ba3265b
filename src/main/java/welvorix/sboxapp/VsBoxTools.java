/*
 * Static helpers that reach app-wide data through the context held by TerminalApplication: package
 * info, stored preferences, the device id, resource strings and the debug code. A dialog shows the
 * app and card-payment library version text. Only getDebugCode checks that context for null,
 * falling back to an empty string.
 */
package welvorix.sboxapp;

import app.device.SerialClient;

import prefs.PreferenceAccess;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.Spanned;
import android.util.Log;

import androidx.core.text.HtmlCompat;

import io.mpos.Mpos;

public abstract class VsBoxTools {

    /**
     * The text is built as HTML and converted in legacy mode, so the b, br and &emsp; markup
     * becomes bold text, line breaks and em-space indents. The payment library version is read on
     * each call.
     */
    private static Spanned buildVersionText(Context context) {

        String versionBuildtype;

        versionBuildtype = "playstore";

        String versionText = "<b>VS-Box App Info:</b>" +
                "<br>&emsp;App Version: 3.1.5" +
                "<br>&emsp;Repository: PS3.1.5-dirty" +
                "<br>&emsp;Variante: " + versionBuildtype +
                "<br>&emsp;Kartenzahlung: " + Mpos.getVersion() + "<br>";
        return HtmlCompat.fromHtml(versionText, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static PackageInfo getPackageInfo() {

        PackageInfo packageInfo = null;

        // On NameNotFoundException the error is only logged and null is returned, so callers must
        // handle a null PackageInfo.
        try {
            packageInfo = TerminalApplication.getAppContext().getPackageManager().getPackageInfo(TerminalApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VsBoxTools", "getAppVersion Exception", e);
        }

        return packageInfo;
    }

    public static String getDebugCode() {
        String debugCode;
        Context context = TerminalApplication.getAppContext();
        if(context != null) {
            // A missing key yields an empty string, the same value returned when no context
            // exists.
            debugCode = PreferenceAccess.getPreferences(context).getString("debugcode", "");
        } else {
            debugCode = "";
        }
        return debugCode;
    }

    static public String getDeviceId() {
        String result = "";
        // Stored serial wins; the Android ID is used only when none is stored
        SerialClient.SerialInfo serInfo = SerialClient.INSTANCE.getPreferencesWelvoRixSerial();
        if (serInfo != null) {
            result = serInfo.getSerial();
        } else {
            result = Settings.Secure.getString(TerminalApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return result;
    }

    public static String getResourceString(int id) {
        String result = TerminalApplication.getAppContext().getResources().getString(id);
        if(result == null) {
            Log.e("VsBoxTools",  String.format("getResourceString(%d) null", id));
        }
        return result;
    }

    public static SharedPreferences getSharedPreferences() {
        SharedPreferences result = PreferenceAccess.getPreferences(TerminalApplication.getAppContext());
        if(result == null) {
            Log.e("VsBoxTools","getSharedPreferences: null");
        }
        return result;
    }

    /**
     * Only the stored code is lowercased, so the token must be lowercase to match. For example,
     * stored "ABC" becomes "abc" and matches "bc" but not "BC". An empty token always matches,
     * even when no code is stored.
     */
    public static boolean containsDebugCode(String token) {
        return getDebugCode().toLowerCase().contains(token);
    }

    /**
     * Package-private, so only classes in this package can open the dialog; it is built and shown
     * at once on the given context.
     */
    static void showVersionDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(buildVersionText(context))
                .setTitle("VS-Box Version");
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
