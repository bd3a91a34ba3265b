package io.mpos.shared.accessories;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryFamily;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.shared.accessories.debug.AccessoryDataLogger;
import io.mpos.shared.communicationmodules.CommunicationDelegate;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.specs.iso7816.IsoBlockFrame;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Base of the accessories: talks to the device through a {@link CommunicationModule}. Bytes that
 * arrive are queued and the subclass is asked to handle them; the subclass takes them with
 * {@link #getCurrentQueuedData()}.
 */
public abstract class AbstractAccessory implements Accessory, CommunicationDelegate {

    protected final CommunicationModule mCommunicationModule;
    protected AccessoryType mAccessoryType = AccessoryType.UNKNOWN;
    protected AccessoryFamily mAccessoryFamily = AccessoryFamily.UNKNOWN;
    protected AccessoryDetails mAccessoryDetails;
    protected Locale mLocale;
    private volatile AccessoryConnectionState mConnectionState = AccessoryConnectionState.DISCONNECTED;
    private final ByteArrayOutputStream mQueuedData = new ByteArrayOutputStream();

    protected AbstractAccessory(CommunicationModule communicationModule) {
        mCommunicationModule = communicationModule;
        if (communicationModule != null && communicationModule.getAccessoryParameters() != null) {
            mLocale = communicationModule.getAccessoryParameters().getLocale();
        }
    }

    /**
     * Opens the connection to the device; the listener hears when the accessory is usable.
     */
    public void connect(SuccessFailureListener listener) {
        startConnection(listener);
    }

    /**
     * Closes the connection to the device.
     */
    public void disconnect(SuccessFailureListener listener) {
        endConnection(listener);
    }

    protected abstract void startConnection(SuccessFailureListener listener);

    protected abstract void endConnection(SuccessFailureListener listener);

    /**
     * Called after new data has been queued; the subclass takes it with getCurrentQueuedData.
     */
    protected abstract void handleQueuedData();

    public void sendData(byte[] data) {
        AccessoryDataLogger.logOutgoingData(data, mAccessoryFamily);
        mCommunicationModule.sendData(data);
    }

    /**
     * Sends one block frame to the device.
     */
    public void sendData(IsoBlockFrame frame) {
        sendData(frame.serialize());
    }

    @Override
    public void onIncomingData(byte[] data) {
        AccessoryDataLogger.onIncomingData(data);
        synchronized (mQueuedData) {
            mQueuedData.write(data, 0, data.length);
        }
        handleQueuedData();
    }

    /**
     * @return all data received since the last call, and empties the queue
     */
    protected byte[] getCurrentQueuedData() {
        synchronized (mQueuedData) {
            byte[] data = mQueuedData.toByteArray();
            mQueuedData.reset();
            return data;
        }
    }

    @Override
    public void connectionStateChanged(AccessoryConnectionState connectionState) {
        mConnectionState = connectionState;
        io.mpos.shared.events.BusProvider.getInstance().post(new io.mpos.shared.events.AccessoryConnectionStateChangedEvent(this, connectionState));
    }

    /**
     * Drops what is left of the connection once the device is fully disconnected.
     */
    protected void internal_notifyFullyDisconnected() {
        synchronized (mQueuedData) {
            mQueuedData.reset();
        }
    }

    @Override
    public AccessoryConnectionState getConnectionState() {
        return mConnectionState;
    }

    @Override
    public AccessoryParameters getAccessoryParameters() {
        return mCommunicationModule != null ? mCommunicationModule.getAccessoryParameters() : null;
    }

    @Override
    public AccessoryDetails getAccessoryDetails() {
        return mAccessoryDetails;
    }

    @Override
    public AccessoryFamily getFamily() {
        return mAccessoryFamily;
    }

    @Override
    public AccessoryType getType() {
        return mAccessoryType;
    }

    @Override
    public Locale getLocale() {
        return mLocale != null ? mLocale : Locale.getDefault();
    }

    @Override
    public void setLocale(Locale locale) {
        mLocale = locale;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{family=" + mAccessoryFamily + ", type=" + mAccessoryType
                + ", connectionState=" + mConnectionState + ", details=" + mAccessoryDetails + "}";
    }
}
