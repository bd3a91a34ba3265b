package io.mpos.transactionprovider;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;

/**
 * Result of a transaction lookup: the transaction, or the error when it failed.
 */
public interface LookupTransactionListener {
    void onCompleted(String transactionIdentifier, Transaction transaction, MposError error);
}
