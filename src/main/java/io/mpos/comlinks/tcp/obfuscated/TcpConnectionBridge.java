/*
 * Links TcpCommunicationModule's listener to a TcpIo. It registers itself as the TcpIo listener on
 * connect, forwards data and errors unchanged, and turns state changes into TcpEventListener
 * calls.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.comlinks.tcp.TcpEventListener;
import io.mpos.errors.MposError;

public class TcpConnectionBridge implements TcpIoListener {
    private TcpIo tcpIo;
    private TcpEventListener listener;
    private String connectionId;

    public TcpConnectionBridge(TcpIo tcpIo, TcpEventListener listener) {
        this.tcpIo = tcpIo;
        this.connectionId = tcpIo.getRemoteAddress();
        this.listener = listener;
    }

    public void connect() {
        tcpIo.setListener(this);
        tcpIo.connect();
    }

    public void disconnect() {
        // Disconnect first, then clear. DefaultTcpIo reports DISCONNECTED synchronously inside
        // disconnect(), and clearing first would lose that event.
        tcpIo.disconnect();
        tcpIo.clearListener();
    }

    public void sendData(byte[] data) {
        tcpIo.send(data);
    }

    @Override
    public void onStateChanged(TcpConnectionState state) {
        // Only CONNECTED, CONNECTED_UNAVAILABLE and DISCONNECTED are forwarded; IDLE, CONNECTING,
        // CONNECTED_BUSY and DISCONNECTING are ignored.
        switch (state) {
            case CONNECTED:
                listener.onConnected();
                break;
            case CONNECTED_UNAVAILABLE:
                listener.onConnectedUnavailable();
                break;
            case DISCONNECTED:
                listener.onDisconnected();
                break;
        }
    }

    @Override
    public void onIncomingData(byte[] data) {
        listener.onIncomingData(data);
    }

    @Override
    public void onError(MposError error) {
        listener.onError(error);
    }
}
