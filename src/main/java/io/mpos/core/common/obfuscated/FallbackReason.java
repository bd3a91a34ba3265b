package io.mpos.core.common.obfuscated;

/**
 * Why the workflow waits for a card again, and which interfaces it then accepts.
 */
public enum FallbackReason {
    WAITING_FOR_CARD,
    WAITING_FOR_CARD_ICC_ONLY,
    WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE,
    INSERT_REQUIRED,
    MAGSTRIPE_FALLBACK_ALLOWED,
    CARD_NOT_SUPPORTED
}
