/*
 * Receives PIN-entry interaction events. Update carries the AccessoryInteractionUpdateEvent and a
 * digit count, success carries only the accessory, and failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.events.AccessoryInteractionUpdateEvent;

/**
 * Callbacks for: accessory interaction update event listener.
 */
public interface AccessoryInteractionUpdateEventListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryInteractionUpdateEvent event, int digitCount);
}
