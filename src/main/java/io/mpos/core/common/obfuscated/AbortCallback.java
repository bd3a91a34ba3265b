package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;

/**
 * Callbacks for: abort request.
 */
public interface AbortCallback {
    void failure(MposError error);

    void success();
}
