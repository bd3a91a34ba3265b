package io.mpos.android.core.obfuscated;

import android.os.Handler;

import io.mpos.platform.EventDispatcher;

import java.util.concurrent.ExecutorService;

/**
 * Android-specific EventDispatcher implementation using an Android Handler,
 * falling back to an executor when no handler is set.
 */
public final class HandlerEventDispatcher implements EventDispatcher {

    public Handler handler;
    public ExecutorService executor;

    public HandlerEventDispatcher(final Handler handler, final ExecutorService executor) {
        this.handler = handler;
        this.executor = executor;
    }

    @Override
    public final void fire(final Runnable runnable) {
        // The handler wins when both are set. If both are null, fire() throws
        // NullPointerException. Both fields are public, so the choice can change between calls.
        if (handler != null) {
            handler.post(runnable);
        } else {
            executor.execute(runnable);
        }
    }
}
