package io.mpos.accessories.components.interaction;

/**
 * The card data asked for in a mail/telephone order.
 */
public enum CardDataPrompt {
    CARD_NUMBER,
    EXPIRY_DATE,
    CVV
}
