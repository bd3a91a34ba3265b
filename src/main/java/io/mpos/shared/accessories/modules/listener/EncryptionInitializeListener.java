/*
 * Reports encryption initialisation on an accessory: success hands over a String-to-Object map,
 * and failure an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import java.util.Map;

/**
 * Callbacks for: encryption initialize listener.
 */
public interface EncryptionInitializeListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, Map<String, Object> map);
}
