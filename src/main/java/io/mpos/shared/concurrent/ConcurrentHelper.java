package io.mpos.shared.concurrent;

import android.os.Handler;
import android.os.Looper;

/**
 * Helpers for work that runs off the main thread.
 */
public final class ConcurrentHelper {

    private ConcurrentHelper() {
    }

    /**
     * Rethrows the exception on the main thread, where it reaches the uncaught exception handler
     * instead of being swallowed by a background task.
     */
    public static void throwUncaughtExceptionOnMainThread(final Exception exception) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException(exception);
            }
        });
    }
}
