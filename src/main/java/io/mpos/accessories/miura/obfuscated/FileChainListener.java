/*
 * Receives the outcome of a file step: completion with or without a status message, or an error,
 * each tagged with its handler.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface FileChainListener {

    void onCompleteWith(MiuraResponseHandler handler, String statusMessage);

    void onComplete(MiuraResponseHandler handler);

    void onError(MiuraResponseHandler handler, MposError error);
}
