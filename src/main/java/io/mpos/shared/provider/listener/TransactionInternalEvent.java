/*
 * Turns one transaction step into a TransactionListener callback. The state set at construction
 * picks the callback: no state means a plain failure, or nothing at all without an error;
 * ACTION_REQUIRED passes the requested action and its support data; ABORT splits by error into
 * abort failure or success; APPROVED, DECLINED and ABORTED map to their own callbacks. The error
 * flag, set only by the error constructors, drives each failure choice.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

public final class TransactionInternalEvent extends ListenerDispatcher<TransactionListener> {
  Transaction mTransaction;
  TransactionState mState;
  TransactionAction mAction;
  TransactionActionSupport mSupportData;
  MposError mError;
  /**
   * Checked only when the state is null or ABORT; an error given together with APPROVED, for
   * example, is still reported as approval.
   */
  boolean mIsError;

  public TransactionInternalEvent(Transaction transaction) {
    this.mTransaction = transaction;
  }

  public TransactionInternalEvent(Transaction transaction, MposError error) {
    this(transaction);
    this.mError = error;
    this.mIsError = true;
  }

  public TransactionInternalEvent(TransactionState state, Transaction transaction) {
    this(transaction);
    this.mState = state;
  }

  public TransactionInternalEvent(TransactionState state, Transaction transaction, MposError error) {
    this(state, transaction);
    this.mError = error;
    this.mIsError = true;
  }

  public TransactionInternalEvent(TransactionState state, Transaction transaction, TransactionAction action, TransactionActionSupport support) {
    this(state, transaction);
    this.mAction = action;
    this.mSupportData = support;
  }

  @Override
  public void dispatch(TransactionListener listener) {
    if (mState == null) {
      if (mIsError) {
        listener.onTransactionFailure(mTransaction, mError);
      } else {
        // An event built from only a transaction dispatches nothing.
        return;
      }

    } else if (mState == TransactionState.ACTION_REQUIRED) {
      listener.onTransactionActionRequired(mTransaction, mAction, mSupportData);
    } else if (mState == TransactionState.ABORT) {
      if (mIsError) {
        listener.onTransactionAbortFailure(mTransaction, mError);
      } else {
        listener.onTransactionAbortSuccess(mTransaction);
      }
    } else if (mState == TransactionState.APPROVED) {
      listener.onTransactionApproved(mTransaction);
    } else if (mState == TransactionState.DECLINED) {
      listener.onTransactionDeclined(mTransaction);
    } else if (mState == TransactionState.ABORTED) {
      listener.onTransactionAborted(mTransaction);
    }
  }

  public enum TransactionState {
    ACTION_REQUIRED,
    /**
     * ABORT leads to the abort success or failure callbacks, whereas ABORTED leads to
     * onTransactionAborted with no error check.
     */
    ABORT,
    ABORTED,
    APPROVED,
    DECLINED
  }
}
