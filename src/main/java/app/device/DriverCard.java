/*
 * Keeps the driver's ID card data (card number, card info, where and since when logged on, tag
 * code) in fields and in shared preferences, and fetches the card picture from the server over the
 * radio link. init stores the mapper and radio link and loads the saved values, and it must run
 * before anything sends. logon handles the server's logon or logoff telegram and may call
 * sendCardRequest; storeData takes the card reply, writes the decoded JPEG to app-private storage
 * and records its MD5 under "MD5_" plus the file name. getImageHash reports that hash only while
 * the file exists. Tags are stored with a prefix such as "nfc:", which is stripped before building
 * "code_" keys and image file names.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import app.device2.LoginType;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import welvorix.sboxapp.TerminalApplication;
import welvorix.sboxapp.VsBoxTools;

public class DriverCard {
    private static final String TAG = "DriverCard";

    private ObjectMapper mapper;
    /**
     * Schnittstelle im Radio. Wird benutzt zum Senden von Telegrammen an den Server
     */
    private RadioInterface device;
    private String cardNumber;
    private String cardInfo;
    private String loggedOnAt;
    private String driverCode;

    /**
     * Returns "" for a missing field or JSON null, so callers can concatenate and store the result
     * without null checks; any other node goes through asText.
     */
    private String optText(JsonNode obj, String name) {
        JsonNode node = obj.path(name);
        if (node.isMissingNode() || node.isNull())
            return "";
        return node.asText();
    }

    /**
     * Strips the tag prefix and builds the picture name, e.g. "nfc:1234" gives "drv1234.jpg"; a
     * null or empty tag gives null.
     */
    public static String imageFileName(String origTag) {
        String tag = stripTagPrefix(origTag);
        return (tag == null || tag.isEmpty()) ? null : ("drv" + tag + ".jpg");
    }

    /**
     * Without preferences the fields keep their current values; the tag code is only looked up
     * when a driver tag is stored.
     */
    private void readData() {
        Log.d(TAG, "readData: ");
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return;
        }
        cardNumber = preferences.getString("ausweisNr", null);
        cardInfo = preferences.getString("ausweisInfo", null);
        loggedOnAt = preferences.getString("angemeldetAuf", null);
        String key = LoginType.DRV.getKey();
        String drvTag = preferences.getString(key, null);
        drvTag = stripTagPrefix(drvTag);
        // An empty tag after stripping leaves no "code_" key, so driverCode becomes null.
        if (drvTag == null || drvTag.isEmpty())
            key = null;
        else
            key = "code_" + drvTag;
        driverCode = key != null ? preferences.getString(key, null) : null;
    }

    /**
     * Drops everything up to and including the first colon, e.g. "a:b:c" gives "b:c"; a tag
     * without a colon is returned unchanged.
     */
    public static String stripTagPrefix(String tag) {
        if (tag == null)
            return null;
        int i = tag.indexOf(':');

        if (i >= 0) {
            tag = tag.substring(i + 1);
        }
        return tag;
    }

    /**
     * Same behaviour as stripTagPrefix: cuts through the first colon and passes null through.
     */
    public static String removeTagPrefix(String tag) {
        if (tag == null)
            return null;
        int i = tag.indexOf(':');

        if (i > -1) {
            tag = tag.substring(i + 1);
        }
        return tag;
    }

    public void release() {

    }

    /**
     * @return true while the radio link used for the driver telegrams is up
     */
    public boolean isConnected() {
        return device != null && device.isConnected();
    }

    /**
     * Sends a telegram through the radio link.
     */
    public void sendNode(JsonNode json) {
        // Relies on init having set mapper and device; a serialization error is only logged and
        // the telegram is dropped.
        try {
            device.sendJson(mapper.writeValueAsString(json));
        } catch (JsonProcessingException e) {
            Log.e(TAG, "sendNode", e);
        }
    }

    public void storeData(JsonNode obj) throws UnsupportedEncodingException {
        String filename = obj.path("jpgFilename").asText();
        // path().asText() yields "" for a missing field, so the picture part is skipped when the
        // telegram has no file name.
        if (filename != null && !filename.isEmpty()) {
            Context context = TerminalApplication.getContext();
            long start = System.currentTimeMillis();
            // ISO-8859-1 maps each character of the Base64 text to exactly one byte before
            // decoding.
            byte[] bytes = Base64.decode(obj.path("jpg").asText().getBytes("ISO-8859-1"), Base64.NO_WRAP);
            // The bitmap is decoded only so the log can show whether the bytes form an image; the
            // raw bytes are written either way.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Log.d(TAG, "Fahrerbild Filename "
                    + filename
                    + " len: "
                    + bytes.length + (bitmap != null)
                    + " Time: "
                    + (System.currentTimeMillis() - start));
            try {
                // app Private Context, mode = PRIVATE access
                FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "failed to store drivers picture: " + e.getMessage());
                // No checksum for a picture that was not stored, so the card is requested again.
                filename = null;
            }
        }
        // The card fields are overwritten even when the telegram carries no picture.
        cardNumber = optText(obj, "ausweisNr");
        cardInfo = optText(obj, "ausweisInfo");
        loggedOnAt = optText(obj, "angemeldetAuf");
        driverCode = this.optText(obj, "tagCode");
        String s = this.optText(obj, "anmeld");
        String since = optText(obj, "seit");
        // The start time goes on a second line, e.g. "Taxi 5" and "10:00" give "Taxi 5\nseit
        // 10:00".
        if (!since.isEmpty()) {
            loggedOnAt = loggedOnAt + "\nseit " + since;
        }
        // Without preferences the fields are updated but nothing is persisted.
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return;
        }
        String key2 = LoginType.DRV.getKey();
        String drvTag = preferences.getString(key2, null);
        drvTag = stripTagPrefix(drvTag);

        if (drvTag == null || drvTag.isEmpty()) {
            key2 = null;
        } else {
            key2 = "code_" + drvTag;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ausweisNr", cardNumber);
        editor.putString("ausweisInfo", cardInfo);
        editor.putString("angemeldetAuf", loggedOnAt);
        // "anmeld" is only written when present, so an earlier stored value survives otherwise.
        if (!s.isEmpty()) {
            editor.putString("anmeld", s);
        }
        if (key2 != null)
            editor.putString(key2, driverCode);
        // The hash is stored only for a file that was written, under the same name getImageHash
        // later looks up.
        if (filename != null && !filename.isEmpty()) {
            editor.putString("MD5_" + filename, obj.path("jpgFileMd5").asText());
        }
        editor.apply();
    }

    /**
     * Returns the stored hash only if a non-empty file of that name exists in the app's files
     * directory; otherwise null, which the logon check treats as a mismatch.
     */
    public String getImageHash(String file) {
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return null;
        }
        String key = "MD5_" + file;
        String result = preferences.getString(key, null);
        if (result == null)
            return null; // Noch nie gelesen
        Context context = TerminalApplication.getContext();
        File check = new File(context.getFilesDir(), file);
        // A zero-length file counts the same as a missing one.
        int length = check.exists() ? (int) check.length() : 0;
        return length > 0 ? result : null; // Lager enthält keine Datei mit diesem Hash
    }

    /**
     * Every miss (no preferences, no tag, no code) returns "" rather than null.
     */
    public String getTagCode() {
        Log.d(TAG, "getTagCode: ");
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return "";
        }

        String key = LoginType.DRV.getKey();
        String drvTag = preferences.getString(key, "");
        drvTag = stripTagPrefix(drvTag);

        if ("".equals(drvTag))
            return "";
        String drvCode = preferences.getString("code_" + drvTag, "");
        if ("".equals(drvCode))
            return "";
        return drvCode;
    }

    /**
     * Übernimmt Mapper und Box und liest die gespeicherten Ausweisdaten.
     *
     * @param mapper JSON-Mapper
     * @param vsbox  Box zum Verschicken von Telegrammen
     */
    public void init(ObjectMapper mapper, RadioInterface vsbox) {
        this.mapper = mapper;
        device = vsbox;
        // Runs after the mapper and device are assigned so the fields reflect stored data from the
        // start.
        readData();
    }

    /**
     * Fahrer hat sich auf dem Server am/abgemeldet. Beim Anmelden wird ein Funkausweis
     * vom Server angefordert, wenn das lokale Kartenbild fehlt oder einen anderen Hash hat.
     * Beim Abmelden wird der gespeicherte Fahrer-Tag geleert.
     *
     * @param obj Telegramm
     */
    public void logon(JsonNode obj) {
        Log.d(TAG, "optitaxDriverLogon start");
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();

        // asText(default) applies only when the field is missing or null; a missing "anmeld"
        // therefore counts as a logoff.
        String angLoginAuf = obj.path("angemeldetAuf").asText("");
        String angLoginSeit = obj.path("seit").asText("");
        String anmeld = obj.path("anmeld").asText("F");
        String ausNr = obj.path("ausweisNr").asText("");
        String ausInfo = obj.path("ausweisInfo").asText("");

        // These card fields are saved in both branches; each branch calls apply itself.
        editor.putString("angemeldetAuf", angLoginAuf);
        editor.putString("angemeldetSeit", angLoginSeit);
        editor.putString("anmeld", anmeld);
        editor.putString("ausweisNr", ausNr);
        editor.putString("ausweisInfo", ausInfo);

        if (anmeld.equals("T")) {
            String drvTag = obj.path("drvTag").asText("");
            // The bare tag gets the "nfc:" prefix for storage, e.g. "1234" is stored as "nfc:1234"
            // and its code under "code_1234".
            if (!drvTag.isEmpty()) {
                drvTag = "nfc:" + drvTag;
            }
            Log.d(TAG, "optitaxDriverLogon anmeld" + drvTag);
            editor.putString(LoginType.DRV.getKey(), drvTag);
            String driverCode = obj.path("nfcCode").asText();
            if (driverCode != null && !driverCode.isEmpty()) {
                editor.putString("code_" + stripTagPrefix(drvTag), driverCode);
            }
            editor.apply();

            // Funkausweis anfordern, wenn das lokale Bild fehlt oder abweicht:
            String packageMd5 = obj.path("md5").asText("");
            // Without an MD5 in the telegram no card is requested.
            if (!packageMd5.isEmpty()) {
                String tagReal = drvTag;
                String imageHash = getImageHash(imageFileName(tagReal));
                Log.d(TAG, "optitaxDriverLogon imageHash " + packageMd5 + " imageHashLocal " + imageHash);
                // A local hash of null never equals the non-empty server hash, so a missing
                // picture always triggers a request; the request carries the local hash or null.
                if (!packageMd5.equals(imageHash)) {
                    sendCardRequest(drvTag, imageHash);
                }
            }
        } else {
            Log.d(TAG, "optitaxDriverLogon anmeld F");
            // Clearing the tag makes getTagCode return "" and requestCard return false until the
            // next logon.
            editor.putString(LoginType.DRV.getKey(), "");
            editor.apply();
        }
    }

    /**
     * Anfordern eines Funkausweises vom Server für den Tag aus pref[DRV]
     *
     */
    public boolean requestCard() {
        // Returns false without preferences or stored tag, else whatever sendCardRequest returns;
        // the tag is sent with its prefix.
        Log.d(TAG, "requestFunkausweis: ");
        SharedPreferences preferences = VsBoxTools.getSharedPreferences();
        if (preferences == null) {
            return false;
        }
        String key = LoginType.DRV.getKey();
        String tag = preferences.getString(key, "");
        if ("".equals(tag))
            return false;
        String trueTag = tag;
        String filename = imageFileName(trueTag);
        String imageHash = getImageHash(filename);
        return sendCardRequest(tag, imageHash);
    }

    public boolean sendCardRequest(String tag, String imageHash)  {
        try {
            Log.d(TAG, "requestFunkausweis "
                    + tag + " imageHash "
                    + imageHash);
            // A null imageHash is written as JSON null; true only means the telegram was handed to
            // the radio link.
            ObjectNode obj = mapper.createObjectNode();
            obj.put("cmd", "requestFunkausweis");
            obj.put("tag", tag);
            obj.put("imageHash", imageHash);
            device.sendJson(mapper.writeValueAsString(obj));
            return true;
        } catch (JsonProcessingException e) {
            Log.e(TAG, "requestFunkausweis", e);
            return false;
        }
    }
}
