package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its dcc details.
 */
public interface DccDetails {
}
