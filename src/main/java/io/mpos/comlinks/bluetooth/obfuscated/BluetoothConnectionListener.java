/*
 * Callback contract for a Bluetooth link: connection-state changes reported with a device
 * description, received bytes, and errors as MposError.
 */
package io.mpos.comlinks.bluetooth.obfuscated;

import io.mpos.errors.MposError;

public interface BluetoothConnectionListener {
    void onConnected(String deviceDescription);
    void onConnectedButUnavailable(String deviceDescription);
    void onDisconnected(String deviceDescription);
    void onIncomingData(byte[] data);
    void onError(MposError e);
}
