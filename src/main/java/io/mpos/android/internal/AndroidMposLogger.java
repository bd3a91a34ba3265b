/*
 * Forwards SDK log calls to android.util.Log by level; open and close do nothing.
 */
package io.mpos.android.internal;

import android.util.Log;

import io.mpos.platform.MposLogger;

public class AndroidMposLogger implements MposLogger {

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public void log(int level, String tag, String message, Exception exception) {
        // Only ERROR and WARN pass the exception on; INFO, DEBUG and VERBOSE drop it, and any
        // other level, such as ASSERT, is silently discarded.
        switch (level) {
            case Log.ERROR:
                android.util.Log.e(tag, message, exception);
                break;
            case Log.WARN:
                android.util.Log.w(tag, message, exception);
                break;
            case Log.INFO:
                android.util.Log.i(tag, message);
                break;
            case Log.DEBUG:
                android.util.Log.d(tag, message);
                break;
            case Log.VERBOSE:
                android.util.Log.v(tag, message);
                break;
        }
    }
}
