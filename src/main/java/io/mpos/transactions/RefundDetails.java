package io.mpos.transactions;

/**
 * Whether and how far a transaction has been refunded.
 */
public interface RefundDetails {
    RefundDetailsStatus getStatus();
}
