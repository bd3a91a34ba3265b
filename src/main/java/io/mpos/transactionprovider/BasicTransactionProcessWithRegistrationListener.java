package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * A {@link BasicTransactionProcessListener} that is also told when the transaction is registered.
 */
public interface BasicTransactionProcessWithRegistrationListener extends BasicTransactionProcessListener {

    void onRegistered(TransactionProcess transactionProcess, Transaction transaction);
}
