/*
 * Opens the TCP socket on its own thread and reports the outcome to a ConnectListener. In normal
 * mode it makes one attempt. In reconnect mode it waits 15 seconds before every attempt and keeps
 * trying until a socket connects or cancel() is called. Each failed attempt is classified as busy,
 * not found or a generic error and reported. The connected socket is handed to the listener, which
 * then owns it.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class ConnectThread extends Thread {
    /**
     * With the value 1 a normal connect makes exactly one attempt; reconnect mode ignores this
     * limit.
     */
    final private int maxAttempts = 1;
    private int port;
    private int attempts;
    private String host;
    private ConnectListener listener;
    private Socket socket;
    /**
     * Volatile because cancel() runs on other threads while run() polls the flag.
     */
    private volatile boolean cancelled;
    private boolean reconnecting;

    public ConnectThread(String host, int port, boolean reconnecting, ConnectListener listener) {
        this.host = host;
        this.port = port;
        this.reconnecting = reconnecting;
        this.listener = listener;
    }

    @Override
    public void run() {
        Log.i(ConnectThread.class.getSimpleName(), "BEGIN mConnectThread");
        this.setName("ConnectThread");
        // Seconds since the epoch, used only for the elapsed-time figure in the reconnect log
        // line.
        long reconnectAttemptStartTime = System.currentTimeMillis() / 1000;

        // Example: when not reconnecting, attempts goes from 0 to 1, one try is made, and the
        // condition then fails. When reconnecting, the loop repeats after every failure.
        while ((reconnecting || attempts < maxAttempts) && !cancelled) {
            attempts ++;
            if (reconnecting) {
                ThreadUtils.sleepMillis(15000);
            }

            // Checked after the sleep so a cancel during the 15-second wait stops the thread
            // before another socket is opened.
            if (cancelled) {
                Log.i(ConnectThread.class.getSimpleName(), "Terminating ConnectThread because of cancellation");
                return;
            }

            String appendLog;
            if (reconnecting) {
                appendLog = "Trying to connect after a connection loss, device=" + host + ":" + port +
                        ". No signs of life since=" + ((System.currentTimeMillis() / 1000) - reconnectAttemptStartTime);
            } else {
                appendLog = "Trying to connect. device=" + host + ":" + port + " attempts=" +
                        "[" + attempts + "/" + maxAttempts + "]";
            }
            Log.i(ConnectThread.class.getSimpleName(), appendLog);
            try {
                socket = new Socket();
                // Blocks for up to 5000 ms. If cancel() closes the socket from another thread,
                // this call throws.
                socket.connect(new InetSocketAddress(host, port), 5000);

                // Covers a cancel that arrives just as the connect succeeds: the socket is closed
                // and never handed on.
                if (cancelled) {
                    if (socket != null) {
                        socket.close();
                    }
                    return;
                }
            } catch (IOException e) {
                ErrorType errorType;
                // A refused connection is also a ConnectException, so the refused check must come
                // first. In reconnect mode a refusal falls through to ACCESSORY_NOT_FOUND.
                if (isConnectionRefused(e)) {
                    errorType = ErrorType.ACCESSORY_BUSY;
                } else if (isUnreachable(e)) {
                    errorType = ErrorType.ACCESSORY_NOT_FOUND;
                } else {
                    errorType = ErrorType.ACCESSORY_ERROR;
                }

                // A SocketException after cancel() is the expected result of closing the socket
                // mid-connect, so it is only logged.
                if (this.cancelled && e instanceof SocketException) {
                    Log.i(ConnectThread.class.getSimpleName(), "cancelled before the connection was established.");
                } else {
                    String desc = e.getLocalizedMessage();
                    Log.e(ConnectThread.class.getSimpleName(), "connect failed. error type: " + errorType + ", error=" + desc);
                    reportError(errorType, e);
                }
                // In normal mode this ends the loop after its single attempt; in reconnect mode it
                // retries.
                continue;
            }

            notifySocketConnected(socket);
            return;
        }
    }

    /**
     * Closing the socket unblocks a connect() in progress in run().
     */
    public void cancel() {
        this.cancelled = true;
        Log.i(ConnectThread.class.getSimpleName(), "ConnectThread#cancel");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(ConnectThread.class.getSimpleName(), "close() of connect socket failed", e);
        }
    }

    private void reportError(ErrorType errorType, Exception e) {
        DefaultMposError mposError;

        if (errorType == ErrorType.ACCESSORY_BUSY) {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_BUSY, "Connecting failed! Accessory is busy/already in use");
        } else if (errorType == ErrorType.ACCESSORY_NOT_FOUND) {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "Connecting failed! Perhaps the device(s) is/are off. You may also want to check if you have specified the right remote and port");
        } else {
            mposError = new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Connecting failed! There was an error connecting to the device. Check the exception for more information on this.");
        }

        mposError.add(e);
        listener.onConnectError(mposError);
    }

    private void notifySocketConnected(Socket connectedSocket) {
        listener.onSocketConnected(connectedSocket);
    }

    private boolean isConnectionRefused(IOException e) {
        return (e instanceof ConnectException && e.getMessage().contains("refused") && !reconnecting);
    }

    private boolean isUnreachable(IOException e) {
        return e instanceof ConnectException || e instanceof NoRouteToHostException || e instanceof SocketTimeoutException;
    }
}
