/*
 * Declares what the offline processor adds to the inherited execute, finalize and void steps:
 * refunding from transaction parameters, registering a transaction along with the reader's
 * details, and sending transaction metrics. Each result goes to the callback or listener passed
 * in.
 */
package io.mpos.shared.processors;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.core.common.obfuscated.RefundCallback;
import io.mpos.core.common.obfuscated.RegistrationCallback;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

/**
 * A {@link TransactionProcessor} that keeps its transactions in local storage instead of sending
 * them to the backend.
 */
public interface OfflineTransactionProcessor extends TransactionProcessor {

    void refundTransactionV21(TransactionParameters refundTransactionParameters, Locale locale, RefundCallback refundCallback);

    void registerTransaction(TransactionParameters transactionParameters, AccessoryDetails accessoryDetails, RegistrationCallback registrationCallback);

    /**
     * This listener's success type is TransactionProcessor, while the online
     * submitTransactionMetrics takes a listener typed Void, Void.
     */
    void sendTransactionMetrics(GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener);
}
