package io.mpos.shared.communicationmodules;

import io.mpos.accessories.AccessoryConnectionState;

/**
 * Receives what a {@link CommunicationModule} gets from the device: data, and changes of the
 * connection.
 */
public interface CommunicationDelegate {

    void onIncomingData(byte[] data);

    void connectionStateChanged(AccessoryConnectionState connectionState);
}
