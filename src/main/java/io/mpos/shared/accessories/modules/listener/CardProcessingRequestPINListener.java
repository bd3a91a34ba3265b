package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Result of asking the customer for the PIN on an accessory: the encrypted PIN data (as up to
 * four digests), or that the customer cancelled or bypassed the entry, or the error.
 */
public interface CardProcessingRequestPINListener {

    void success(PaymentAccessory accessory, DefaultTransaction transaction, byte[] primaryDigest, byte[] secondaryDigest, byte[] tertiaryDigest, byte[] quaternaryDigest);

    void cancel(PaymentAccessory accessory, DefaultTransaction transaction);

    void bypass(PaymentAccessory accessory, DefaultTransaction transaction);

    void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error);
}
