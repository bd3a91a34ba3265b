package io.mpos.shared.processors.listener;

import io.mpos.errors.MposError;

/**
 * Callbacks for: account processor login listener.
 */
public interface AccountProcessorLoginListener {

    void failure(MposError error);

    void success(String merchantIdentifier, String merchantSecret);
}
