/*
 * Runs one TCP connection. A ConnectThread opens the socket and a ReadThread then reads from it
 * and handles writes. Every state change, error and chunk of received data is forwarded to one
 * listener. When the connection drops, it reports the link as connected-but-unavailable and starts
 * a new connect attempt with a flag marking it as a reconnect.
 */
package io.mpos.comlinks.tcp.io;

import io.mpos.comlinks.tcp.io.threads.ConnectThread;
import io.mpos.comlinks.tcp.io.threads.LostConnectionListener;
import io.mpos.comlinks.tcp.io.threads.ReadThread;
import io.mpos.comlinks.tcp.io.threads.SocketEventListener;
import io.mpos.comlinks.tcp.io.state.ConnectionState;
import io.mpos.errors.MposError;
import io.mpos.shared.helper.Log;

import java.net.Socket;

public class DefaultTcpIo implements TcpIo, SocketEventListener, LostConnectionListener {
    private static final String TAG = "DefaultTcpIo";
    /**
     * Shared placeholder so that listener is never null; events arriving with no listener attached
     * are only logged at debug level.
     */
    private static TcpIoListener defaultListener = new TcpIoListener() {

        @Override
        public void onStateChanged(ConnectionState connectionState) {
            Log.d(TAG, "defaultListener:onStateChanged --- No listener Attached");
        }

        @Override
        public void onError(MposError err) {
            Log.d(TAG, "defaultListener:onIncomingDataError --- No listener Attached");
        }

        @Override
        public void onIncomingData(byte[] data) {
            Log.d(TAG, "defaultListener:onIncomingData --- No listener Attached");
        }
    };
    private String host;
    private int port;
    private String address;

    private ConnectionState state;
    private TcpIoListener listener;
    private ReadThread readThread;
    private ConnectThread connectThread;
    private boolean lostConnection;

    public DefaultTcpIo(String host, int port) {
        this.host = host;
        this.port = port;
        // For example, host "h" and port 9000 give the address "h:9000".
        this.address = host + ":" + port;
        state = ConnectionState.IDLE;
        lostConnection = false;
        listener = defaultListener;
    }

    /**
     * The listener is notified on the calling thread before this returns, which may be a connect
     * or read thread.
     */
    private void setState(ConnectionState state) {
        this.state = state;
        listener.onStateChanged(this.state);
    }

    /**
     * Shares the instance lock with the block in writeData, so a write never sees readThread while
     * it is being replaced. Leftover threads are cancelled before the new ReadThread starts, and
     * CONNECTED is announced only after reading has begun.
     */
    private synchronized void startStreams(final Socket socket) {
        Log.d(TAG, "connected");
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        readThread = new ReadThread(socket, this);
        readThread.start();

        setState(ConnectionState.CONNECTED);
    }

    @Override
    public void connect() {
        // Cancel any thread currently connecting
        if (state == ConnectionState.CONNECTING) {
            if (connectThread != null) {
                connectThread.cancel();
                connectThread = null;
            }
        }

        // Cancel any thread currently running connection
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        // Start the thread to connect with the given device
        connectThread = new ConnectThread(host, port, lostConnection, this);
        connectThread.start();
        // CONNECTING is set after the thread starts.
        setState(ConnectionState.CONNECTING);
    }

    @Override
    public void setListener(TcpIoListener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(MposError err) {
        listener.onError(err);
    }

    @Override
    public void onSocketConnected(Socket socket) {
        // Cleared first so that startStreams does not cancel the thread that has just delivered
        // this socket.
        connectThread = null;
        startStreams(socket);
    }

    @Override
    public void writeData(byte[] data) {
        synchronized (this) {
            // Data is silently dropped unless the state is CONNECTED, so writes made during
            // connecting or after a loss are not queued.
            if (state != ConnectionState.CONNECTED) {
                return;
            } else {
                readThread.write(data);
            }
        }
        return;
    }

    @Override
    public void disconnect() {
        // The listener sees DISCONNECTING before either thread is stopped and DISCONNECTED after
        // both are gone.
        setState(ConnectionState.DISCONNECTING);
        Log.d(TAG, "disconnect");
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        setState(ConnectionState.DISCONNECTED);
        return;
    }

    @Override
    public void onReadError(MposError err) {
        listener.onError(err);
    }

    @Override
    public void onIncomingData(byte[] data) {
        listener.onIncomingData(data);
    }

    @Override
    public void clearListener() {
        // Restores the logging placeholder, so later events are not delivered anywhere.
        listener = defaultListener;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Stops both threads, announces CONNECTED_UNAVAILABLE, and reconnects with lostConnection set;
     * connect() then moves the state to CONNECTING.
     */
    @Override
    public void onConnectionLost() {
        Log.i(TAG, "lost connection to device=" + address);
        setState(ConnectionState.CONNECTED_UNAVAILABLE);
        // Cancel any thread currently running a connection
        if (readThread != null) {
            readThread.cancel();
            readThread = null;
        }

        // Cancel any pending connection attempt
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        // CONNECTED_UNAVAILABLE is announced a second time, now after both threads have been
        // stopped.
        listener.onStateChanged(state);
        lostConnection = true;
        connect();
    }

}
