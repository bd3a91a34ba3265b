/*
 * Receives the result of an accessory interaction, or an error, each tagged with the handler that
 * produced it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

public interface InteractionResultListener {
    void onResult(MiuraResponseHandler handler, InteractionResult result);

    void onError(MiuraResponseHandler handler, MposError error);
}
