/*
 * Receives battery reports from an accessory. Update and success carry the battery state with a
 * numeric level, and failure carries the MposError instead.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.errors.MposError;

/**
 * Callbacks for: accessory battery status update listener.
 */
public interface AccessoryBatteryStatusUpdateListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, AccessoryBatteryState state, int level);

    void update(Accessory accessory, AccessoryBatteryState state, int level);
}
