/*
 * Callbacks a TcpIo sends to its listener: state changes, errors and received bytes.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.MposError;

public interface TcpIoListener {
    void onStateChanged(TcpConnectionState state);
    void onError(MposError error);
    void onIncomingData(byte[] data);
}
