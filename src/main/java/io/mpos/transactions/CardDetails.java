package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its card details.
 */
public interface CardDetails {
}
