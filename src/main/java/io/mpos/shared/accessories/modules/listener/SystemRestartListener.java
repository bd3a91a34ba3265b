/*
 * Both outcomes name the accessory; only failure carries further detail, an MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of restarting the accessory.
 */
public interface SystemRestartListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);
}
