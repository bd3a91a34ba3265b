package logging;

import android.util.Log;

/**
 * Static log calls of the reader code, written to the Android log under one tag.
 */
public final class Logger {

    private static final String TAG = "Reader";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
