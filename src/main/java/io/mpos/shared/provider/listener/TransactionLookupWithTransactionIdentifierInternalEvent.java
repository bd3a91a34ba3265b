/*
 * Reports the result of looking up a transaction by its transaction identifier to the matching
 * listener. The identifier is echoed in both callbacks. The transaction reaches the listener only
 * on success, since the failure callback takes the identifier and the error alone, even though the
 * error constructor also stores a transaction.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener;
import io.mpos.transactions.Transaction;

public class TransactionLookupWithTransactionIdentifierInternalEvent extends ListenerDispatcher<TransactionLookupWithTransactionIdentifierListener> {

  String mLookupIdentifier;
  Transaction mTransaction;
  MposError mError;

  public TransactionLookupWithTransactionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction) {
    this.mLookupIdentifier = lookupIdentifier;
    this.mTransaction = transaction;
    this.mError = null;
  }

  /**
   * A null error makes this constructor behave like the two-argument one.
   */
  public TransactionLookupWithTransactionIdentifierInternalEvent(String lookupIdentifier, Transaction transaction, MposError error) {
    this.mLookupIdentifier = lookupIdentifier;
    this.mTransaction = transaction;
    this.mError = error;
  }

  @Override
  public void dispatch(TransactionLookupWithTransactionIdentifierListener listener) {
    if (mError == null) {
      listener.onTransactionLookupWithTransactionIdentifierSuccess(mLookupIdentifier, mTransaction);
    } else {
      listener.onTransactionLookupWithTransactionIdentifierFailure(mLookupIdentifier, mError);
    }
  }
}
