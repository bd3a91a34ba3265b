package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Callbacks for: display idle screen listener.
 */
public interface DisplayIdleScreenListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory);
}
