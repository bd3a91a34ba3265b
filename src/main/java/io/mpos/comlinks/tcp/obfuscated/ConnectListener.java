/*
 * Result callback of ConnectThread: either an open socket or a connect error.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.MposError;

import java.net.Socket;

public interface ConnectListener {
    void onSocketConnected(Socket connectedSocket);
    void onConnectError(MposError error);
}
