package io.mpos.transactionprovider;

import io.mpos.transactions.Transaction;

/**
 * A {@link TransactionProcessListener} that is also told when the transaction has been registered
 * and has its identifier.
 */
public interface TransactionProcessWithRegistrationListener extends TransactionProcessListener {

    void onRegistered(TransactionProcess transactionProcess, Transaction transaction);
}
