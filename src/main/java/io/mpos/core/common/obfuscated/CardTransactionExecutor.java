/*
 * Declares a PIN-entry run of a card transaction on a payment accessory, on top of
 * PaymentTextDisplayer.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public interface CardTransactionExecutor extends PaymentTextDisplayer {
   /**
    * Success is reported through a Runnable, and failures go to one of two separately typed
    * listeners.
    */
   void executeWithPinEntry(PaymentAccessory accessory, DefaultTransaction transaction, Runnable onSuccess, GenericOperationFailureListener<Void> failureListener, GenericOperationFailureListener<TransactionStatusDetailsCodes> statusFailureListener);
}
