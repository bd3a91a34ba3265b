package io.mpos.core.common.obfuscated;

/**
 * Whose copy a receipt is.
 */
public enum ReceiptType {
    MERCHANT,
    CUSTOMER
}
