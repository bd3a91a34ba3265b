/*
 * Reports the outcome of continuing a transaction on an accessory. Both callbacks receive the
 * accessory and the Transaction, and failure also gets the MposError.
 */
package io.mpos.shared.accessories.modules.listener;

import io.mpos.transactions.Transaction;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.MposError;

/**
 * Callbacks for: card processing continue transaction listener.
 */
public interface CardProcessingContinueTransactionListener {

    void failure(PaymentAccessory accessory, Transaction transaction, MposError error);

    void success(PaymentAccessory accessory, Transaction transaction);
}
