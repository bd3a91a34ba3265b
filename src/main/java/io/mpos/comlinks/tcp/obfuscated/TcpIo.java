/*
 * Connection operations that TcpConnectionBridge needs from a TCP transport, implemented by
 * DefaultTcpIo.
 */
package io.mpos.comlinks.tcp.obfuscated;

public interface TcpIo {
    void connect();
    void setListener(TcpIoListener listener);
    void send(byte[] data);
    void disconnect();

    void clearListener();

    String getRemoteAddress();
}
