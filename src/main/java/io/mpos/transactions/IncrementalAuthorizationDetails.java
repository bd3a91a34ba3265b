package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its incremental authorization details.
 */
public interface IncrementalAuthorizationDetails {
}
