/*
 * Reports a refund outcome to a RefundTransactionListener, with a TransactionState choosing among
 * the approved, declined and failed callbacks. The public state constructor covers approved and
 * declined, leaving parameters and error null; the error constructor fixes the state to FAILED.
 * Both go through a private constructor that sets all four fields.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.RefundTransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundTransactionInternalEvent extends ListenerDispatcher<RefundTransactionListener> {
  Transaction mTransaction;
  TransactionParameters mTransactionParameters;
  MposError mError;
  TransactionState mState;

  public RefundTransactionInternalEvent(TransactionState state, Transaction transaction) {
    // Passing FAILED here reaches the failure callback with null parameters and a null error.
    this(state, transaction, null, null);
  }

  private RefundTransactionInternalEvent(TransactionState state, Transaction transaction, TransactionParameters parameters, MposError error) {
    this.mState = state;
    this.mTransaction = transaction;
    this.mTransactionParameters = parameters;
    this.mError = error;
  }

  public RefundTransactionInternalEvent(TransactionParameters parameters, MposError error, Transaction transaction) {
    this(TransactionState.FAILED, transaction, parameters, error);
  }

  @Override
  public void dispatch(RefundTransactionListener listener) {
    // Switching on the enum requires mState to be non-null.
    switch (mState) {
      case APPROVED:
        listener.onRefundTransactionApproved(mTransaction);
        return;
      case DECLINED:
        listener.onRefundTransactionDeclined(mTransaction);
        return;
      case FAILED:
        listener.onRefundTransactionFailure(mTransactionParameters, mError, mTransaction);
        return;
      default:
        return;
    }
  }


  public enum TransactionState {
    APPROVED,
    DECLINED,
    FAILED
  }
}
