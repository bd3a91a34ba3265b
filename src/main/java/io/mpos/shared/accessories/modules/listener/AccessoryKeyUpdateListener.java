/*
 * Receives key presses on an accessory. Update carries the AccessoryKeyEvent, success carries only
 * the accessory, and failure carries an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;
import io.mpos.errors.MposError;

/**
 * Callbacks for: accessory key update listener.
 */
public interface AccessoryKeyUpdateListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);

    void update(Accessory accessory, AccessoryKeyEvent event);
}
