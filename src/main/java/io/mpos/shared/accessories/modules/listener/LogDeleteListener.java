package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of deleting the accessory's log.
 */
public interface LogDeleteListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);
}
