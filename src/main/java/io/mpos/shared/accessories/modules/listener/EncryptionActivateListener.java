/*
 * Reports the end of activating encryption on an accessory: the EncryptionDetails plus a reconnect
 * flag, or an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Callbacks for: encryption activate listener.
 */
public interface EncryptionActivateListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, EncryptionDetails encryptionDetails, boolean willReconnect);
}
