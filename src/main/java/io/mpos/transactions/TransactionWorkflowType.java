package io.mpos.transactions;

/**
 * How the payment data is captured: at the point of sale, by mail/telephone order, or from a gift card.
 */
public enum TransactionWorkflowType {
    UNKNOWN,
    POS,
    MOTO,
    GIFT_CARD
}
