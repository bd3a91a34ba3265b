/*
 * Adapts a TCP link to the CommunicationModule contract. Calls go down through TcpConnectionBridge
 * into a DefaultTcpIo. State changes, data and errors come back up through the anonymous
 * TcpEventListener, which updates the module's connection state and completes the one pending
 * SuccessFailureListener. connect is allowed only from DISCONNECTED and sendData only in
 * CONNECTED.
 */
package io.mpos.comlinks.tcp;

import bolts.Task;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.comlinks.tcp.obfuscated.DefaultTcpIo;
import io.mpos.comlinks.tcp.obfuscated.TcpConnectionBridge;
import io.mpos.comlinks.tcp.obfuscated.TcpIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.concurrent.ConcurrentHelper;

public class TcpCommunicationModule extends CommunicationModule {
    private String connectionId;
    private TcpConnectionBridge bridge;
    private TcpIo tcpIo;
    /**
     * Belongs to the connect or disconnect call in progress, and the next such call replaces it.
     * It is nulled once completed, so later events never call it a second time.
     */
    private SuccessFailureListener pendingListener;

    public TcpCommunicationModule(AccessoryParameters params) {
        super(params);

        mConnectionType = AccessoryConnectionType.TCP;
        tcpIo = new DefaultTcpIo(params.getTcpRemote(), params.getTcpPort());
        // Field initializers run before the constructor body, so the listener field is already set
        // when the bridge receives it.
        bridge = new TcpConnectionBridge(tcpIo, listener);
        setConnectionState(AccessoryConnectionState.DISCONNECTED);
    }

    private void completeSuccess() {
        if (pendingListener != null) {
            pendingListener.onSuccess(connectionId);
            pendingListener = null;
        }
    }

    private void completeFailure(MposError error) {
        if (pendingListener != null) {
            pendingListener.onFailure(error);
            pendingListener = null;
        }
    }

    @Override
    public void connect(CommunicationDelegate delegate, SuccessFailureListener successFailureListener) {
        if (getConnectionState() != AccessoryConnectionState.DISCONNECTED) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_ALREADY_CONNECTED, "Cannot connect to already connected accessory.");
        }
        setCommunicationDelegate(delegate);
        // Stored before bridge.connect() so that a result reported later from the connect thread
        // finds it.
        pendingListener = successFailureListener;
        bridge.connect();
    }

    @Override
    public void disconnect(SuccessFailureListener successFailureListener) {
        // Completion comes through onDisconnected, which DefaultTcpIo reports synchronously inside
        // bridge.disconnect().
        pendingListener = successFailureListener;
        bridge.disconnect();
    }

    @Override
    public void sendData(byte[] data) {
        if (getConnectionState() != AccessoryConnectionState.CONNECTED) {
            throw new MposRuntimeException(ErrorType.ACCESSORY_NOT_CONNECTED, "Cannot send data to not connected accessory. Current state is " + getConnectionState());
        }
        bridge.sendData(data);
    }

    private TcpEventListener listener = new TcpEventListener() {

        @Override
        public void onConnected() {
            // Repeated CONNECTED reports are ignored. The pending listener is completed before the
            // new state is published.
            if (TcpCommunicationModule.this.mConnectionState == AccessoryConnectionState.CONNECTED) {
                return;
            }
            completeSuccess();
            setConnectionState(AccessoryConnectionState.CONNECTED);
        }

        @Override
        public void onConnectedUnavailable() {
            // Reported after a lost connection while DefaultTcpIo keeps retrying. No pending
            // listener is completed here.
            if (TcpCommunicationModule.this.mConnectionState == AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE) {
                return;
            }
            setConnectionState(AccessoryConnectionState.CONNECTED_BUT_UNAVAILABLE);
        }

        @Override
        public void onDisconnected() {
            setConnectionState(AccessoryConnectionState.DISCONNECTED);
            // This is how a pending disconnect finishes with success.
            completeSuccess();
            connectionId = null;
        }

        @Override
        public void onIncomingData(byte[] data) {
            // Delivery runs inside a bolts Task. deliverIncomingData catches delegate exceptions
            // itself and passes them to ConcurrentHelper, so they do not remain only in the Task's
            // result.
            Task.call(() -> deliverIncomingData(data));
        }

        private Void deliverIncomingData(byte[] data) {
            try {
                if (mDelegate != null) {
                    mDelegate.onIncomingData(data);
                }
            } catch (Exception e) {
                ConcurrentHelper.throwUncaughtExceptionOnMainThread(e);
            }
            return null;
        }

        @Override
        public void onError(MposError error) {
            // An error only fails a pending call and leaves the state unchanged. After a
            // successful connect the pending listener is null, so errors from the reconnect loop
            // go nowhere.
            completeFailure(error);
        }
    };
}
