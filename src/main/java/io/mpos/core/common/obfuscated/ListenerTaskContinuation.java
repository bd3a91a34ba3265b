package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Follows the background task that handles an HTTP response. When that handling fails, the
 * failure is logged under the given label and reported to the listener, which would otherwise
 * never hear back.
 */
public final class ListenerTaskContinuation implements Continuation<Object, Void> {
    private static final String LOG_TAG = "ListenerTaskContinuation";

    private final String label;
    private final HttpServiceListener listener;

    private ListenerTaskContinuation(String label, HttpServiceListener listener) {
        this.label = label;
        this.listener = listener;
    }

    public static ListenerTaskContinuation create(String label, HttpServiceListener listener) {
        return new ListenerTaskContinuation(label, listener);
    }

    @Override
    public Void then(Task<Object> task) {
        if (task.isFaulted()) {
            Log.e(LOG_TAG, label + " failed", task.getError());
            listener.onHTTPServiceFailure(null, new DefaultMposError(task.getError()));
        }
        return null;
    }
}
