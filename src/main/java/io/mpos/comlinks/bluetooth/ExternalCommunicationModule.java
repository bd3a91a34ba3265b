/*
 * connect returns at once and does the work on its own thread; a second thread then reads until
 * the stream ends. The state moves from DISCONNECTED to CONFIGURING_COMMUNICATION_LINK, then to
 * CONNECTED, or back to DISCONNECTED on failure. The socket and output stream are shared by the
 * caller, the connect thread and the read thread. The two synchronized close methods keep a read
 * thread that is ending from closing a newer socket.
 */
package io.mpos.comlinks.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.comlinks.bluetooth.obfuscated.BluetoothDeviceSelector;
import io.mpos.comlinks.bluetooth.obfuscated.BluetoothFilterFactory;
import io.mpos.comlinks.bluetooth.obfuscated.BluetoothFilteringHelper;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.logger.Log;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to an accessory over a Bluetooth serial port (SPP). On connect it picks, among the paired
 * devices that match the accessory's filters, the best ranked one (the last used device first),
 * opens an RFCOMM socket to it and reads from it on its own thread until the connection ends.
 */
public class ExternalCommunicationModule extends CommunicationModule {

    /**
     * Also prefixes the names of the connect and read threads.
     */
    private static final String TAG = "ExternalCommunicationModule";
    /**
     * Incoming data reaches the delegate in chunks of at most this many bytes.
     */
    private static final int READ_BUFFER_SIZE = 1024;

    private final BluetoothDeviceSelector mDeviceSelector;
    /**
     * Volatile because the connect thread writes it while disconnect and the read thread read it.
     */
    private volatile BluetoothSocket mSocket;
    /**
     * Set only after a successful socket connect, and cleared on close, so sendData sees null
     * whenever no usable link exists.
     */
    private volatile OutputStream mOutputStream;
    private Thread mReadThread;

    public ExternalCommunicationModule(Context context, AccessoryParameters accessoryParameters) {
        super(accessoryParameters);
        mConnectionType = AccessoryConnectionType.EXTERNAL_ACCESSORY;
        mDeviceSelector = new BluetoothDeviceSelector(context,
                new BluetoothFilteringHelper(BluetoothFilterFactory.createFilters(accessoryParameters)));
        mConnectionState = AccessoryConnectionState.DISCONNECTED;
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener successFailureListener) {
        // Only DISCONNECTED allows a connect; a call made while an earlier connect is still
        // configuring throws as well.
        if (getConnectionState() != AccessoryConnectionState.DISCONNECTED) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_ALREADY_CONNECTED, "Cannot connect to already connected accessory.");
        }
        setCommunicationDelegate(delegate);
        // Set before the thread starts, so a second connect made after this call returns is
        // rejected by the check above.
        setConnectionState(AccessoryConnectionState.CONFIGURING_COMMUNICATION_LINK);
        // The listener is called on this new thread, not on the caller's.
        new Thread(() -> openConnection(successFailureListener), TAG + "-connect").start();
    }

    @SuppressLint("MissingPermission")
    private void openConnection(SuccessFailureListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth at all.
        if (adapter == null || !adapter.isEnabled()) {
            fail(listener, new DefaultMposError(ErrorType.ACCESSORY_BLUETOOTH_DISABLED, "Bluetooth is not available or switched off"));
            return;
        }
        // Copied into an ArrayList because the selector filters and sorts the list in place and
        // the first element is then taken by index.
        List<BluetoothDevice> candidates = new ArrayList<>(adapter.getBondedDevices());
        mDeviceSelector.removeUnmatched(candidates);
        if (candidates.isEmpty()) {
            fail(listener, new DefaultMposError(ErrorType.ACCESSORY_NOT_PAIRED, "No paired accessory matches the accessory parameters"));
            return;
        }
        mDeviceSelector.sortDevices(candidates);
        // Only the top-ranked device is tried; if it fails to connect, the others are not tried.
        BluetoothDevice device = candidates.get(0);
        String description = mDeviceSelector.describeDevice(device);
        try {
            // Android advises stopping discovery before an RFCOMM connect, because discovery slows
            // it down.
            adapter.cancelDiscovery();
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothDeviceSelector.SPP_UUID);
            // Published before the blocking connect, so closeSocket from disconnect can reach this
            // socket while connect() is still waiting.
            mSocket = socket;
            socket.connect();
            mOutputStream = socket.getOutputStream();
            // Saved only after the socket connects, so a failed attempt does not change the
            // ranking for the next connect.
            mDeviceSelector.saveLastDevice(device.getAddress());
            Log.i(TAG, "connected to " + description);
            // The delegate was already set in connect, so data that arrives at once has a
            // receiver.
            startReading(socket, socket.getInputStream());
            setConnectionState(AccessoryConnectionState.CONNECTED);
            if (listener != null) {
                listener.onSuccess(description);
            }
        } catch (IOException e) {
            // Clears a half-opened socket and any stream, so sendData keeps refusing.
            closeSocket();
            // Every IOException maps to ACCESSORY_NOT_FOUND, whether socket creation, connect or
            // stream access threw.
            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_NOT_FOUND, "Could not connect to " + description);
            error.add(e);
            fail(listener, error);
        }
    }

    private void startReading(final BluetoothSocket ownSocket, final InputStream inputStream) {
        mReadThread = new Thread(() -> {
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            try {
                int read;
                // read returns -1 at end of stream, which ends the loop; zero-byte reads are
                // skipped.
                while ((read = inputStream.read(buffer)) >= 0) {
                    if (read > 0 && mDelegate != null) {
                        byte[] data = new byte[read];
                        // Copied because the buffer is reused; a read of 10 bytes hands the
                        // delegate a new 10-byte array.
                        System.arraycopy(buffer, 0, data, 0, read);
                        mDelegate.onIncomingData(data);
                    }
                }
            } catch (IOException e) {
                Log.i(TAG, "connection ended: " + e.getMessage());
            }
            // Runs after a normal end and after an exception alike.
            closeSocketIfCurrent(ownSocket);
        }, TAG + "-read");
        mReadThread.start();
    }

    private void fail(SuccessFailureListener listener, DefaultMposError error) {
        Log.e(TAG, error.getInfo(), error.getException());
        // Going back to DISCONNECTED lets connect be called again.
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        if (listener != null) {
            listener.onFailure(error);
        }
    }

    @Override
    public void disconnect(SuccessFailureListener successFailureListener) {
        // Reports success even when nothing was connected; the success value is null.
        closeSocket();
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
        if (successFailureListener != null) {
            successFailureListener.onSuccess(null);
        }
    }

    @Override
    public void sendData(byte[] data) {
        // Read into a local once, so a concurrent close cannot null the field between the check
        // and the write.
        OutputStream outputStream = mOutputStream;
        if (getConnectionState() != AccessoryConnectionState.CONNECTED || outputStream == null) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_NOT_CONNECTED, "Cannot send data to not connected accessory. Current state is " + getConnectionState());
        }
        try {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e) {
            // A failed write throws but leaves the connection state unchanged.
            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_NOT_CONNECTED, "Sending data failed");
            error.add(e);
            throw new MposRuntimeException(error);
        }
    }

    private synchronized void closeSocketIfCurrent(BluetoothSocket socket) {
        // Identity check: after a disconnect or a new connect, mSocket no longer matches the read
        // thread's socket, so that thread leaves the newer state alone.
        if (mSocket == socket) {
            closeSocket();
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
        }
    }

    private synchronized void closeSocket() {
        BluetoothSocket socket = mSocket;
        // The fields are cleared before close, so other threads stop using the socket. A failing
        // close is only logged.
        mSocket = null;
        mOutputStream = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "closing the socket failed", e);
            }
        }
    }
}
