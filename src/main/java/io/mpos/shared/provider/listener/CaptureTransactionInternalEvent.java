/*
 * Carries the outcome of capturing a transaction to a CaptureTransactionListener, passing back the
 * request's TransactionParameters in both cases. dispatch reports approval with the transaction
 * when no error is held, and failure with the error otherwise.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.CaptureTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class CaptureTransactionInternalEvent extends ListenerDispatcher<CaptureTransactionListener> {
  TransactionParameters mTransactionParameters;
  MposError mError;
  Transaction mTransaction;

  public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, Transaction transaction) {
    this.mTransactionParameters = transactionParameters;
    this.mTransaction = transaction;
    this.mError = null;
  }

  public CaptureTransactionInternalEvent(TransactionParameters transactionParameters, MposError error) {
    this.mTransactionParameters = transactionParameters;
    // mTransaction stays null on this path; the failure callback does not receive it.
    this.mError = error;
  }


  @Override
  public void dispatch(CaptureTransactionListener listener) {
    // A null error given to the second constructor leads here to the approved callback with a null
    // transaction.
    if (mError == null) {
      listener.onCaptureTransactionApproved(mTransactionParameters, mTransaction);
    } else {
      listener.onCaptureTransactionFailure(mTransactionParameters, mError);
    }
  }
}
