package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.InteractionResult;

/**
 * The key the shopper confirmed with on the accessory, or the error.
 */
public interface InteractionConfirmationListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, InteractionResult result);
}
