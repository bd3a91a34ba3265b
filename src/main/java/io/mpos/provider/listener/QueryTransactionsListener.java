/*
 * Echoes the filter, includeReceipts, offset and limit back on both callbacks, so a listener
 * serving several pages can tell which request a result or error belongs to. Success adds the list
 * of transactions.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

/**
 * Result of a transaction query.
 */
public interface QueryTransactionsListener extends MposListener {

    void onQueryTransactionsSuccess(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, List<Transaction> transactions);

    void onQueryTransactionsFailure(FilterParameters filterParameters, boolean includeReceipts, int offset, int limit, MposError error);
}
