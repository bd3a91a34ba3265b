package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Whether the shopper accepted the currency conversion offered on the accessory.
 */
public interface DccSelectionRequestListener {

    void failure(Accessory accessory, MposError error);

    void success(Accessory accessory, boolean dccAccepted);
}
