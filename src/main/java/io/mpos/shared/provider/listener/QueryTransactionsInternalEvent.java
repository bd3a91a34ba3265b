/*
 * Returns the result of a transaction query to a QueryTransactionsListener, echoing back the
 * request's filter, receipt flag, offset and limit in both callbacks. The list of transactions is
 * held only on success; the error constructor sets it to null. dispatch picks the failure callback
 * whenever an error is present.
 */
package io.mpos.shared.provider.listener;

import io.mpos.core.common.obfuscated.ListenerDispatcher;
import io.mpos.errors.MposError;
import io.mpos.provider.listener.QueryTransactionsListener;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public class QueryTransactionsInternalEvent extends ListenerDispatcher<QueryTransactionsListener> {

  FilterParameters mFilterParameters;
  boolean mIncludeReceipts;
  /**
   * Offset and limit are stored as given, with no range check here.
   */
  int mOffset;
  int mLimit;
  List<Transaction> mTransactions;
  MposError mError;

  public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions) {
    this.mFilterParameters = filterParameters;
    this.mIncludeReceipts = includeReceipts;
    this.mOffset = offset;
    this.mLimit = limit;
    this.mTransactions = transactions;
    this.mError = null;
  }

  /**
   * A null error here leads dispatch to the success callback with a null list, not an empty one.
   */
  public QueryTransactionsInternalEvent(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error) {
    this.mFilterParameters = filterParameters;
    this.mIncludeReceipts = includeReceipts;
    this.mOffset = offset;
    this.mLimit = limit;
    this.mTransactions = null;
    this.mError = error;

  }

  @Override
  public void dispatch(QueryTransactionsListener listener) {
    if (mError == null) {
      listener.onQueryTransactionsSuccess(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mTransactions);
    } else {
      listener.onQueryTransactionsFailure(mFilterParameters, mIncludeReceipts, mOffset, mLimit, mError);
    }
  }
}
