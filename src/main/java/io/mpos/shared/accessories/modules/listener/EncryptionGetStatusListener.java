/*
 * Returns an accessory's encryption status as EncryptionDetails on success, or an MposError on
 * failure, naming the accessory each time.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.EncryptionDetails;

/**
 * Callbacks for: encryption get status listener.
 */
public interface EncryptionGetStatusListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, EncryptionDetails encryptionDetails);
}
