package io.mpos.shared.transactions;

/**
 * Flags a transaction carries while it is processed.
 */
public final class TransactionFlags {

    private TransactionFlags() {
    }

    /**
     * Whether the card approved the transaction offline or the issuer online.
     */
    public enum ApprovalType {
        ONLINE,
        OFFLINE
    }

    /**
     * Whether the transaction is the first one for a payment or replaces an earlier attempt.
     */
    public enum TransactionGeneration {
        ORIGINAL,
        REPLACEMENT
    }
}
