/*
 * Reports how removing the card on a payment accessory ended: cancelled with a CancelReason,
 * failed with an MposError, or succeeded; every outcome names the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

/**
 * Callbacks for: card processing remove card listener.
 */
public interface CardProcessingRemoveCardListener {

    void cancel(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory paymentAccessory, MposError mposError);

    void success(PaymentAccessory paymentAccessory);
}
