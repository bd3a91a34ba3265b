/*
 * Carries a tip adjustment result to a TipAdjustTransactionListener: the success constructor keeps
 * the transaction, the error constructor keeps the error, and both keep the request's parameters.
 * dispatch ignores a null listener and otherwise picks failure only when an error is held.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TipAdjustTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustTransactionInternalEvent extends ListenerDispatcher<TipAdjustTransactionListener> {
  private Transaction transaction;
  private TransactionParameters transactionParameters;
  private MposError error;

  public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
    this.transactionParameters = transactionParameters;
    this.transaction = transaction;
  }

  public TipAdjustTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
    this.transactionParameters = transactionParameters;
    // The transaction stays null on this path; the failure callback takes only the parameters and
    // the error.
    this.error = error;
  }

  @Override
  public void dispatch(TipAdjustTransactionListener listener) {
    if (listener == null) {
      return;
    }

    if (this.error == null) {
      listener.onTipAdjustTransactionApproved(transactionParameters, transaction);
    } else {
      listener.onTipAdjustTransactionFailure(transactionParameters, error);
    }

  }

}
