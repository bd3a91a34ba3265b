package io.mpos.transactions;

/**
 * The kind of money movement a transaction performs.
 */
public enum TransactionType {
    UNKNOWN,
    CHARGE,
    PREAUTHORIZE,
    REFUND,
    CASHOUT,
    INCREMENTAL_AUTHORIZATION,
    VERIFICATION,
    BALANCE_INQUIRY,
    ACTIVATION
}
