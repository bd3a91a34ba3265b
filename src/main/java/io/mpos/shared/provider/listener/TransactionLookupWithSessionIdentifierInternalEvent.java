/*
 * Reports the result of looking up a transaction by a session identifier. Both constructors store
 * the identifier and the transaction, and the second also stores an error. dispatch calls the
 * failure callback, which receives no transaction, whenever that error is non-null, and the
 * success callback otherwise.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithSessionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithSessionIdentifierInternalEvent extends ListenerDispatcher<TransactionLookupWithSessionIdentifierListener> {

  String mLookupIdentifier;
  Transaction mTransaction;
  MposError mError;

  public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction) {
    this.mLookupIdentifier = lookupIdentifier;
    this.mTransaction = transaction;
    this.mError = null;
  }

  /**
   * A null error here yields the success callback, so the two constructors differ only when an
   * error is given.
   */
  public TransactionLookupWithSessionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction, MposError error) {
    this.mLookupIdentifier = lookupIdentifier;
    this.mTransaction = transaction;
    this.mError = error;
  }

  @Override
  public void dispatch(TransactionLookupWithSessionIdentifierListener listener) {
    if (mError == null) {
      listener.onTransactionLookupWithSessionIdentifierSuccess(mLookupIdentifier, mTransaction);
    } else {
      listener.onTransactionLookupWithSessionIdentifierFailure(mLookupIdentifier, mError);
    }
  }
}
