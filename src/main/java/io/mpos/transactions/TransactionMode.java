package io.mpos.transactions;

/**
 * Whether a transaction is processed online or stored for later submission.
 */
public enum TransactionMode {
    ONLINE,
    OFFLINE
}
