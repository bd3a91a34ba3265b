package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its processing details.
 */
public interface ProcessingDetails {
}
