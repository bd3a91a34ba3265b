/*
 * Delivers the result of an incremental authorization to its listener. Both constructors keep the
 * transaction, so the failure callback receives the parameters, the error and the transaction
 * together. dispatch chooses failure only when a non-null error is held.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.IncrementalAuthorizationTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationTransactionInternalEvent extends ListenerDispatcher<IncrementalAuthorizationTransactionListener> {

  TransactionParameters mTransactionParameters;
  Transaction mTransaction;
  MposError mError;

  public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
    this.mTransactionParameters = transactionParameters;
    this.mTransaction = transaction;
    this.mError = null;
  }

  /**
   * Passing a null error here makes the event act like the success constructor, so dispatch
   * reports approval.
   */
  public IncrementalAuthorizationTransactionInternalEvent(TransactionParameters transactionParameters, MposError error, Transaction transaction) {
    this.mTransactionParameters = transactionParameters;
    this.mTransaction = transaction;
    this.mError = error;

  }

  @Override
  public void dispatch(IncrementalAuthorizationTransactionListener listener) {
    if (mError == null) {
      listener.onIncrementalAuthorizationTransactionApproved(mTransactionParameters, mTransaction);
    } else {
      listener.onIncrementalAuthorizationTransactionFailure(mTransactionParameters, mError, mTransaction);
    }
  }
}
