/*
 * Reports an incremental authorization with its TransactionParameters. Unlike the capture
 * listener, failure here carries a Transaction as well as the error, so failure handling receives
 * both.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of an incremental authorization.
 */
public interface IncrementalAuthorizationTransactionListener extends MposListener {

    void onIncrementalAuthorizationTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onIncrementalAuthorizationTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);
}
