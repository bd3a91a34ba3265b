/*
 * Callbacks a TCP link raises for connection state changes, errors and received bytes, with
 * connection events carrying the peer's address.
 */
package io.mpos.comlinks.tcp;

import io.mpos.errors.MposError;

public interface ConnectionCallback {
    void onConnected(String address);

    void onConnectedButUnavailable(String address);

    void onDisconnected(String address);

    void onError(MposError mPosError);

    void onIncomingData(byte[] data);
}
