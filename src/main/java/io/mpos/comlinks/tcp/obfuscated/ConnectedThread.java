/*
 * Owns a connected socket. run() loops reading into a 1024-byte buffer and passes each chunk to a
 * ConnectedThreadListener. write() queues outgoing bytes on a single-thread executor, so writes
 * run in call order off the caller's thread. End of stream, or a read exception without a prior
 * cancel(), reports a lost connection. Every exit from run() shuts the writer down, after which
 * writes are rejected and logged.
 */
package io.mpos.comlinks.tcp.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class ConnectedThread extends Thread {
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private ConnectedThreadListener listener;
    /**
     * One worker thread keeps writes in order and stops two writes from interleaving on the
     * stream.
     */
    private ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    private volatile boolean cancelled;

    public ConnectedThread(Socket socket, ConnectedThreadListener listener) {
        this.socket = socket;
        this.listener = listener;

        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // If getting the streams fails they stay null. The first read then throws, and run()
        // handles that as a lost connection.
        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(ConnectedThread.class.getSimpleName(), "temp sockets not created", e);
        }

        inputStream = tmpIn;
        outputStream = tmpOut;
    }

    @Override
    public void run() {
        Log.i(ConnectedThread.class.getSimpleName(), "BEGIN mConnectedThread");
        byte[] buffer = new byte[1024];
        int bytes;

        // Keep listening to the InputStream while connected
        while (true) {
            try {
                bytes = inputStream.read(buffer);
                // -1 means the peer closed the stream.
                if (bytes == -1) {
                    Log.w(ConnectedThread.class.getSimpleName(), "Input stream reading returned -1. Triggering connection lost procedures.");
                    notifyConnectionLost();
                    shutdownWriter();
                    return;
                }
                if (bytes == 0) {
                    continue;
                } if (bytes > 1024) {
                    String errorDescription = "reading from stream yielded incorrect number of bytes: " + bytes;
                    notifyError(new DefaultMposError(ErrorType.ACCESSORY_ERROR, errorDescription));
                    shutdownWriter();
                    return;
                }

                // Copied because the next read reuses the buffer. The listener receives exactly
                // the bytes read, for example 17 bytes for a 17-byte read.
                byte[] dataCopy = new byte[bytes];
                System.arraycopy(buffer, 0, dataCopy, 0, dataCopy.length);
                notifyData(dataCopy);

            } catch (Exception e) {
                // cancel() closes the socket, which makes the blocked read throw. The flag
                // separates that deliberate stop from a real loss.
                if (cancelled) {
                    Log.e(ConnectedThread.class.getSimpleName(), "input stream reading is done, no further handling following.");
                } else {
                    Log.e(ConnectedThread.class.getSimpleName(), "Input stream reading is done (before). Triggering connection lost procedures.", e);
                    notifyConnectionLost();
                    Log.i(ConnectedThread.class.getSimpleName(), "Input stream reading is done (after).");
                }
                shutdownWriter();
                return;
            }
        }
    }

    private void shutdownWriter() {
        writeExecutor.shutdown();
    }

    private void notifyError(MposError error) {
        listener.onStreamError(error);
    }

    private void notifyData(byte[] data) {
        listener.onStreamData(data);
    }

    private void notifyConnectionLost() {
        listener.onConnectionLost();
    }

    /**
     * Returns at once. After shutdownWriter the executor rejects the task, and the data is dropped
     * with a log entry.
     */
    public void write(final byte[] buffer) {
        try {
            writeExecutor.execute(() -> doWrite(buffer));
        } catch (RejectedExecutionException e) {
            Log.e(ConnectedThread.class.getSimpleName(), "Write after connection ended", e);
        }
    }

    private void doWrite(final byte[] buffer) {
        try {
            // Write failures are only logged and are not reported to the listener.
            outputStream.write(buffer);
        } catch (Exception e) {
            Log.e(ConnectedThread.class.getSimpleName(), "Exception during write", e);
        }
    }

    public void cancel() {
        // Set before closing so that run() treats the resulting read exception as a deliberate
        // stop.
        this.cancelled = true;
        Log.i(ConnectedThread.class.getSimpleName(), "ConnectedThread#cancel");
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            Log.e(ConnectedThread.class.getSimpleName(), "close() of connect mSocket failed", e);
        }
    }
}
