/*
 * Reports whether registering a transaction succeeded: the transaction constructor leads to the
 * success callback and the error constructor to the failure callback.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionRegisterListener;
import io.mpos.transactions.Transaction;

public class TransactionRegisterInternalEvent extends ListenerDispatcher<TransactionRegisterListener> {
  Transaction mTransaction;
  MposError mError;
  boolean mIsError;

  public TransactionRegisterInternalEvent(Transaction transaction) {
    this.mTransaction = transaction;
  }

  public TransactionRegisterInternalEvent(MposError error) {
    this.mError = error;
    // The flag, not the error's nullness, picks failure, so a null error given here is still
    // reported as a failure.
    this.mIsError = true;
  }

  @Override
  public void dispatch(TransactionRegisterListener listener) {
    if (mIsError) {
      listener.onTransactionRegisterFailure(mError);
    } else {
      listener.onTransactionRegisterSuccess(mTransaction);
    }
  }
}
