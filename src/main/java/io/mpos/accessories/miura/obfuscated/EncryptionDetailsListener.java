/*
 * Callbacks for a handler's error and for a change of encryption details, given as the old and new
 * state.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetailsState;

public interface EncryptionDetailsListener {
    void onError(MiuraResponseHandler responseHandler, MposError error);

    void onDetailsChanged(MiuraResponseHandler handler, EncryptionDetailsState oldState, EncryptionDetailsState newState);
}
