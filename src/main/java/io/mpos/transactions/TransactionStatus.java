package io.mpos.transactions;

/**
 * The outcome of a transaction, as far as it is known.
 */
public enum TransactionStatus {
    INITIALIZED,
    PENDING,
    APPROVED,
    DECLINED,
    ABORTED,
    ERROR,
    ACCEPTED,
    INCONCLUSIVE;

    /**
     * Whether the outcome is settled, that is neither INITIALIZED nor PENDING.
     */
    public boolean isFinal() {
        return this != INITIALIZED && this != PENDING;
    }
}
