/*
 * Receives accessory state changes. Update carries the new AccessoryState, success carries only
 * the accessory, and failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;
import io.mpos.errors.MposError;

/**
 * Callbacks for: accessory status update listener.
 */
public interface AccessoryStatusUpdateListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryState state);
}
