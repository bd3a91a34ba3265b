/*
 * Reports the outcome of aborting the transaction on an accessory. Both callbacks receive the
 * accessory and the DefaultTransaction, and failure also gets the MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Result of aborting the transaction running on an accessory.
 */
public interface CardProcessingAbortTransactionListener {

    void success(PaymentAccessory accessory, DefaultTransaction transaction);

    void failure(PaymentAccessory accessory, DefaultTransaction transaction, MposError error);
}
