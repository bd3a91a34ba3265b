package io.mpos.accessories.payment.listener;

import io.mpos.accessories.Accessory;
import io.mpos.errors.MposError;

/**
 * Result of showing something on a payment accessory's display.
 */
public interface PaymentAccessoryDisplayActionListener {

    void success(Accessory accessory);

    void failure(Accessory accessory, MposError error);
}
