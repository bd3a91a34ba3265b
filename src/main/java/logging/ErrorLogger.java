package logging;

import android.util.Log;

/**
 * Static error log calls of the reader code, written to the Android log.
 */
public final class ErrorLogger {

    private static final String TAG = "ReaderError";

    private ErrorLogger() {
    }

    public static void log(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
