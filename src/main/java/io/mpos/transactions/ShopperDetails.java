package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its shopper details.
 */
public interface ShopperDetails {
}
