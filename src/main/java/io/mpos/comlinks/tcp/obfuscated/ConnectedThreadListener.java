/*
 * Callbacks from ConnectedThread's read loop, made on that thread.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.MposError;

public interface ConnectedThreadListener {
    void onConnectionLost();
    void onStreamData(byte[] data);
    void onStreamError(MposError error);
}
