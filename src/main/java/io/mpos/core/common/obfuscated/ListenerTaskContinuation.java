package io.mpos.core.common.obfuscated;

import bolts.Continuation;
import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

/**
 * Ends the background task that hands an HTTP outcome to its listener. When that task threw (for
 * example while parsing the response body) the error is logged under the given label and the
 * listener gets a failure, so a request never ends without an answer.
 */
final class ListenerTaskContinuation implements Continuation<Object, Object> {
    private static final String LOG_TAG = "OkHttpWrapper";
    private final String label;
    private final HttpServiceListener<?> listener;

    private ListenerTaskContinuation(String label, HttpServiceListener<?> listener) {
        this.label = label;
        this.listener = listener;
    }

    static ListenerTaskContinuation create(String label, HttpServiceListener<?> listener) {
        return new ListenerTaskContinuation(label, listener);
    }

    @Override
    public Object then(Task<Object> task) {
        if (task.isFaulted()) {
            Exception error = task.getError();
            Log.w(LOG_TAG, label + " failed: " + error, error);
            DefaultMposError mposError = new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, label + " failed, error=" + error);
            mposError.add(error);
            listener.onHTTPServiceFailure(null, mposError);
        }
        return null;
    }
}
