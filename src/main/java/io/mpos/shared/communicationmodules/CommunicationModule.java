package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryConnectionType;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * The link to a device (Bluetooth, TCP, ...): connects, disconnects, sends bytes and passes what
 * arrives, and every change of the connection, to its delegate (the accessory).
 */
public abstract class CommunicationModule {

    protected final AccessoryParameters mAccessoryParameters;
    protected AccessoryConnectionType mConnectionType = AccessoryConnectionType.UNKNOWN;
    protected volatile AccessoryConnectionState mConnectionState = AccessoryConnectionState.UNKNOWN;
    protected CommunicationDelegate mDelegate;

    protected CommunicationModule(AccessoryParameters accessoryParameters) {
        mAccessoryParameters = accessoryParameters;
    }

    public abstract void connect(CommunicationDelegate delegate, SuccessFailureListener successFailureListener);

    public abstract void disconnect(SuccessFailureListener successFailureListener);

    public abstract void sendData(byte[] data);

    /**
     * Called by the accessory once it has set itself up on the new connection. Nothing to do by
     * default.
     */
    public void accessorySetupCompleted() {
    }

    public AccessoryParameters getAccessoryParameters() {
        return mAccessoryParameters;
    }

    public AccessoryConnectionType getConnectionType() {
        return mConnectionType;
    }

    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    /**
     * Stores the new state and tells the delegate about it.
     */
    protected void setConnectionState(AccessoryConnectionState connectionState) {
        mConnectionState = connectionState;
        CommunicationDelegate delegate = mDelegate;
        if (delegate != null) {
            delegate.connectionStateChanged(connectionState);
        }
    }

    public CommunicationDelegate getCommunicationDelegate() {
        return mDelegate;
    }

    public void setCommunicationDelegate(CommunicationDelegate delegate) {
        mDelegate = delegate;
    }
}
