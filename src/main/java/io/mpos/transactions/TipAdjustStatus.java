package io.mpos.transactions;

/**
 * Whether the tip of a transaction has been adjusted; UNKNOWN until the backend reports it.
 */
public enum TipAdjustStatus {
    UNKNOWN
}
