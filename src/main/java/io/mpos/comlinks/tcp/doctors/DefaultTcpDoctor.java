/*
 * Adapts a TcpIo to a ConnectionCallback. It registers itself as the I/O listener on connect,
 * turns connection-state changes into callback calls tagged with the address read once at
 * construction, and passes errors and incoming bytes straight through. Writes go directly to the
 * TcpIo.
 */
package io.mpos.comlinks.tcp.doctors;

import io.mpos.comlinks.tcp.ConnectionCallback;
import io.mpos.comlinks.tcp.io.TcpIo;
import io.mpos.comlinks.tcp.io.TcpIoListener;
import io.mpos.comlinks.tcp.io.state.ConnectionState;
import io.mpos.errors.MposError;

public class DefaultTcpDoctor implements TcpDoctor, TcpIoListener {
    private TcpIo tcpIo;
    private ConnectionCallback callback;
    private String address;

    public DefaultTcpDoctor(TcpIo tcpIo, ConnectionCallback callback) {
        this.tcpIo = tcpIo;
        address = tcpIo.getAddress();
        this.callback = callback;
    }

    /**
     * Only CONNECTED, CONNECTED_UNAVAILABLE and DISCONNECTED reach the callback; CONNECTING,
     * DISCONNECTING and IDLE are dropped.
     */
    @Override
    public void onStateChanged(ConnectionState state) {
        switch (state) {
            case CONNECTED:
                callback.onConnected(address);
                break;
            case CONNECTED_UNAVAILABLE:
                callback.onConnectedButUnavailable(address);
                break;
            case DISCONNECTED:
                callback.onDisconnected(address);
                break;
            case CONNECTING:
            case DISCONNECTING:
            case IDLE:
            default:
        }
    }

    @Override
    public void onError(MposError mPosError) {
        callback.onError(mPosError);
    }

    @Override
    public void onIncomingData(byte[] bytes) {
        callback.onIncomingData(bytes);
    }

    @Override
    public void connect() {
        // The listener is attached before connecting, so the CONNECTING notification that
        // connect() sends already reaches this object.
        tcpIo.setListener(this);
        tcpIo.connect();
    }

    @Override
    public void disconnect() {
        // Disconnecting before clearing the listener lets the DISCONNECTED state still reach the
        // callback.
        tcpIo.disconnect();
        tcpIo.clearListener();
    }

    @Override
    public void writeData(byte[] data) {
        tcpIo.writeData(data);
    }
}
