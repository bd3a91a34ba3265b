/*
 * Reports whether initialising an accessory succeeded, or failed with an MposError; both outcomes
 * name the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Callbacks for: system initialize listener.
 */
public interface SystemInitializeListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);
}
