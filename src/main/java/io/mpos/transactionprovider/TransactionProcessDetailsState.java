package io.mpos.transactionprovider;

/**
 * The coarse state of a running transaction process.
 */
public enum TransactionProcessDetailsState {
    CONNECTING_TO_ACCESSORY,
    INITIALIZING_TRANSACTION,
    PROCESSING,
    APPROVED,
    ABORTED,
    FAILED
}
