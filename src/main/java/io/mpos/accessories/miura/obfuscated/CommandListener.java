/*
 * Callback pair through which a handler reports that its command succeeded or failed.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface CommandListener {
    void onSuccess(MiuraResponseHandler handler);

    void onError(MiuraResponseHandler handler, MposError error);
}
