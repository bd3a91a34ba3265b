package io.mpos.transactionprovider;

/**
 * A transaction process that is built first and started afterwards.
 */
public interface StartableTransactionProcess extends TransactionProcess {
    void start();
}
