/*
 * Loads one named file from the app's private files directory into a byte array for subclasses to
 * parse, and fetches the string stored under "MD5_" plus the file name in the default shared
 * preferences. Subclasses set fileName in their constructors. load stores the Context and reads,
 * while reload reads again with that stored Context, so load must come first.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Common reader for datasets stored in files like `hp.sub` or `hppos.csv`.
 */
public abstract class FileBackedData
{
    protected String fileName;

    protected byte[] data;

    private String md5;

    private boolean loaded = false;

    protected Context context;

    public String getMd5()
    {
        return md5;
    }

    public String getMissingFileName()
    {
        // Once a read succeeds, loaded is never cleared, so a later failed reload still reports no
        // missing file.
        if (this.loaded) {
            return null;
        }
        return fileName;
    }

    public boolean load(Context context)
    {
        this.context = context;
        readFile();
        return loaded;
    }

    /** Reads the file again, e.g. after the server sent a new copy. */
    public void reload()
    {
        readFile();
    }

    protected void readFile()
    {
        if (fileName == null) {
            return;
        }
        int size;
        try {
            Log.d("SBoxMMC", "S-Box " + fileName + " lesen...");
            File f = new File(context.getFilesDir(), fileName);
            if (f.exists()) {
                size = (int) f.length();
            } else {
                size = 0;
            }
            Log.d("SBoxMMC", "S-Box " + fileName + " hat " + size + " bytes");
            // A missing or empty file leaves data, md5 and loaded as they were.
            if (size != 0) {
                FileInputStream fin = context.openFileInput(fileName);
                data = new byte[size];
                // Only one read call is made; if it returns fewer bytes than the file size, an
                // IOException is raised and caught below, so loaded and md5 are not updated.
                int count = fin.read(data, 0, data.length);
                fin.close();
                if (count != size) {
                    throw new IOException(
                            "read returned wrong size on file " + fileName);
                }
                Log.d("SBoxMMC", "S-Box " + fileName + " erfolgreich gelesen.");
                loaded = true;
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);
                md5 = prefs.getString("MD5_" + fileName, null);
            }
        }
        catch (Exception e) {
            Log.e("SBoxMMC", "Exception while reading " + this.fileName);
            e.printStackTrace();
        }
    }
}
