/*
 * Events the TCP layer reports up to TcpCommunicationModule: connection states, received bytes and
 * errors.
 */
package io.mpos.comlinks.tcp;

import io.mpos.errors.MposError;

public interface TcpEventListener {
    void onConnected();
    void onConnectedUnavailable();
    void onDisconnected();
    void onIncomingData(byte[] data);
    void onError(MposError error);
}
