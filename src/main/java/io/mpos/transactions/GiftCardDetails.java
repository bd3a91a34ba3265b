package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its gift card details.
 */
public interface GiftCardDetails {
}
