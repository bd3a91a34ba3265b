package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

/**
 * Callbacks for: account processor password reset request listener.
 */
public interface AccountProcessorPasswordResetRequestListener {

    void failure(MposError error);

    void success();
}
