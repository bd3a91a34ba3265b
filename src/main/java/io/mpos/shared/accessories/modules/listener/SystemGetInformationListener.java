/*
 * Returns what an accessory reports about itself: its AccessoryDetails and AccessoryType on
 * success, or an MposError on failure, each naming the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.errors.MposError;

/**
 * Callbacks for: system get information listener.
 */
public interface SystemGetInformationListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, AccessoryDetails accessoryDetails, AccessoryType accessoryType);
}
