package io.mpos.core.common.obfuscated;

/**
 * What the shopper chose instead of inserting or swiping the card: paying contactless, or paying
 * contactless with verification whatever the amount.
 */
public enum UpgradeTarget {
    CONTACTLESS,
    CONTACTLESS_CVM_LIMIT_ZERO
}
