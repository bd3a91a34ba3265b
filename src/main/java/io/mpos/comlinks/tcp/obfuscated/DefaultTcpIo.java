/*
 * Runs the TCP connection lifecycle for one host and port by creating and replacing ConnectThread
 * and ConnectedThread instances. It reports state changes, data and errors to a single
 * TcpIoListener. Most entry points synchronize on this object, so state and thread fields change
 * under the lock, and setState calls the listener while the lock is held. After a lost connection
 * it switches to reconnect mode and reports CONNECTED_UNAVAILABLE until a new socket arrives.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;

import java.io.IOException;
import java.net.Socket;

public class DefaultTcpIo implements TcpIo, ConnectListener, ConnectedThreadListener {

    private String host;
    private int port;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private TcpConnectionState state;
    private TcpIoListener listener;
    /**
     * Passed to each new ConnectThread as its reconnect flag. Once onConnectionLost sets it,
     * nothing here clears it, so later connects also use the 15-second retry loop.
     */
    private boolean connectionLost;
    /**
     * Used whenever no real listener is set, so callbacks need no null check.
     */
    private static TcpIoListener NO_OP_LISTENER = new TcpIoListener() {
        @Override
        public void onStateChanged(TcpConnectionState state) {
        }
        @Override
        public void onError(MposError error) {
        }
        @Override
        public void onIncomingData(byte[] data) {
        }
    };
    private String remoteAddress;

    public DefaultTcpIo(String host, int port) {
        this.host = host;
        this.port = port;
        this.remoteAddress = host + ":"+ port;
        this.state = TcpConnectionState.IDLE;
        this.connectionLost = false;
        this.listener = NO_OP_LISTENER;
    }

    /**
     * Runs with the lock held, called from onSocketConnected. It replaces any running connected
     * thread and then publishes CONNECTED.
     */
    private synchronized void startConnectedThread(Socket connectedSocket) {

        Log.i(DefaultTcpIo.class.getSimpleName(), "connected()");

        // Cancel the thread that completed the connection
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectedThread = new ConnectedThread(connectedSocket, this);
        connectedThread.start();

        setState(TcpConnectionState.CONNECTED);
    }

    @Override
    public synchronized void connect() {
        // startConnecting reads the state before CONNECTING is set, so it sees the previous state.
        startConnecting();
        setState(TcpConnectionState.CONNECTING);
    }

    public void startConnecting() {
        // Stops a connect thread still running from an earlier attempt or from the reconnect loop
        // before a new one starts.
        if (state == TcpConnectionState.CONNECTING || state == TcpConnectionState.CONNECTED_UNAVAILABLE) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        // connectionLost selects the mode: false gives a single attempt, and true waits and
        // retries until success or cancel.
        connectThread = new ConnectThread(host, port, connectionLost, this);
        connectThread.start();
    }

    @Override
    public synchronized void disconnect() {
        // Listeners see DISCONNECTING and then DISCONNECTED within this one call, with the threads
        // cancelled in between.
        setState(TcpConnectionState.DISCONNECTING);
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        setState(TcpConnectionState.DISCONNECTED);
    }

    @Override
    public void send(byte[] data) {
        synchronized (this) {
            // Data sent in any state other than CONNECTED is dropped without error, including
            // while reconnecting.
            if (state != TcpConnectionState.CONNECTED) {
                return;
            }
            connectedThread.write(data);
        }
    }

    @Override
    public void setListener(TcpIoListener newListener) {
        this.listener = newListener;
    }

    @Override
    public void clearListener() {
        this.listener = NO_OP_LISTENER;
    }

    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public synchronized void onSocketConnected(Socket connectedSocket) {
        // A connect that finishes after disconnect() gets its socket closed instead of reviving
        // the link.
        if (state == TcpConnectionState.DISCONNECTED) {
            try {
                connectedSocket.close();
            } catch (IOException e) {
                Log.i(DefaultTcpIo.class.getSimpleName(), "closing socket failed");
            }
            return;
        }
        // Cleared before startConnectedThread, whose cleanup would otherwise cancel the connect
        // thread and close the very socket being handed over.
        connectThread = null;
        startConnectedThread(connectedSocket);
    }

    @Override
    public void onConnectError(MposError error) {
        listener.onError(error);
    }

    @Override
    public synchronized void onConnectionLost() {
        Log.i(DefaultTcpIo.class.getSimpleName(), "lost connection to device=" + remoteAddress);

        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // Must be set before startConnecting so that the new ConnectThread runs in reconnect mode.
        connectionLost = true;
        startConnecting();
        // onSocketConnected needs the same lock, so a new socket cannot be handled before this
        // state is set.
        setState(TcpConnectionState.CONNECTED_UNAVAILABLE);
    }

    @Override
    public void onStreamError(MposError error) {
        listener.onError(error);
    }

    @Override
    public void onStreamData(byte[] data) {
        listener.onIncomingData(data);
    }

    private void setState(TcpConnectionState newState) {
        state = newState;
        listener.onStateChanged(newState);
    }
}
