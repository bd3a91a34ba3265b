package io.mpos.transactions;

/**
 * Why a transaction was aborted: by the merchant, or because of its accessory.
 */
public enum AbortReason {
    MERCHANT_ABORTED,
    ACCESSORY_ERROR,
    ACCESSORY_NOT_WHITELISTED
}
