/*
 * Connection states that DefaultTcpIo reports; TcpConnectionBridge forwards only three of them.
 */
package io.mpos.comlinks.tcp.obfuscated;

public enum TcpConnectionState {
    IDLE,
    CONNECTING,
    CONNECTED,
    CONNECTED_BUSY,
    CONNECTED_UNAVAILABLE,
    DISCONNECTING,
    DISCONNECTED;

    public static TcpConnectionState[] copyValues() {
        return values().clone();
    }
}
