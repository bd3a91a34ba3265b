package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * Updates of a transaction process that needs no accessory.
 */
public interface BasicTransactionProcessListener {

    void onCompleted(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);

    void onStatusChanged(TransactionProcess transactionProcess, Transaction transaction, TransactionProcessDetails transactionProcessDetails);
}
