/*
 * Receives three lines of display text, an error, or completion of a display sequence.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

public interface DisplayChainListener {
    void onData(String line1, String line2, String line3);

    void onError(MposError error);

    void onComplete();
}
