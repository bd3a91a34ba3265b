package io.mpos.transactions;

/**
 * Whether a transaction can still be refunded.
 */
public enum RefundDetailsStatus {
    REFUNDABLE_FULL_ONLY
}
