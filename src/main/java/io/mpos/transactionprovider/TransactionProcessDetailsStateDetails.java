package io.mpos.transactionprovider;

/**
 * The fine-grained state of a running transaction process.
 */
public enum TransactionProcessDetailsStateDetails {
    CONNECTING_TO_ACCESSORY,
    INITIALIZING_TRANSACTION_REGISTERING,
    INITIALIZED,
    PREPARING_TRANSACTION_ASKING_FOR_TIP,
    PROCESSING,
    APPROVED,
    ABORTED,
    FAILED
}
