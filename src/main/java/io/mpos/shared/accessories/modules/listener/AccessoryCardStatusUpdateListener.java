/*
 * Receives card events from an accessory. Update and success carry an AccessoryCardEvent, and
 * failure carries the MposError; each names the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;
import io.mpos.errors.MposError;

/**
 * Callbacks for: accessory card status update listener.
 */
public interface AccessoryCardStatusUpdateListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, AccessoryCardEvent event);

    void update(Accessory accessory, AccessoryCardEvent event);
}
