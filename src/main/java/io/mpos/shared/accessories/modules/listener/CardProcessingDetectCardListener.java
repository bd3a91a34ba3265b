/*
 * Reports the outcome of waiting for a card on an accessory. Success gives the CardType and
 * MagstripeInformation, cancel gives a CancelReason, and failure gives an MposError; each also
 * names the accessory.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.paymentdetails.MagstripeInformation;

/**
 * Callbacks for: card processing detect card listener.
 */
public interface CardProcessingDetectCardListener {

    void cancel(PaymentAccessory accessory, AbstractCardProcessingModule.CancelReason cancelReason);

    void failure(PaymentAccessory accessory, MposError error);

    void success(PaymentAccessory accessory, AbstractCardProcessingModule.CardType cardType, MagstripeInformation magstripeInformation);
}
