/*
 * Receives the outcomes of connecting, of cancelling a connection and of disconnecting, with a
 * success and a failure callback for each. onAccessoryConnectFailure is the only callback without
 * an accessory; it gets just the error.
 */
package io.mpos.provider.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Connection changes of accessories.
 */
public interface AccessoryConnectionStateListener extends MposListener {

    void onAccessoryConnectSuccess(Accessory accessory);

    void onAccessoryConnectFailure(MposError error);

    void onAccessoryCancelConnectSuccess(Accessory accessory);

    void onAccessoryCancelConnectFailure(Accessory accessory, MposError error);

    void onAccessoryDisconnectSuccess(Accessory accessory);

    void onAccessoryDisconnectFailure(Accessory accessory, MposError error);
}
