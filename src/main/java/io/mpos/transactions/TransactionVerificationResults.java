package io.mpos.transactions;

/**
 * Part of a {@link Transaction}: its transaction verification results.
 */
public interface TransactionVerificationResults {
}
