/*
 * Lazily creates a single shared instance whose open and close methods only log. getInstance
 * builds it on the first call and returns the same object afterwards.
 */
package app.device2;

import android.content.Context;
import android.util.Log;

public class SessionManager {

    private static SessionManager instance;

    private String tag;

    private SessionManager() {
        // The tag is the class's simple name, used for every log line.
        tag = SessionManager.class.getSimpleName();
        Log.i(tag, "private constructor");
    }

    public void open(Context context) {
        Log.i(tag, "open()");
    }


    public void close(Context context) {
        Log.i(tag, "close()");
    }

    public static SessionManager getInstance() {
        if (null == instance) {
            instance = new SessionManager();
        }
        return instance;
    }
}
