package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Result of a transaction query: the transactions, or the error when it failed.
 */
public interface QueryTransactionsListener {
    void onCompleted(FilterParameters filterParameters, boolean ascending, int offset, int limit, List<Transaction> transactions, MposError error);
}
