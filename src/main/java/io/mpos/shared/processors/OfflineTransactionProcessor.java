package io.mpos.shared.processors;

/**
 * A {@link TransactionProcessor} that keeps its transactions in local storage instead of sending
 * them to the backend.
 */
public interface OfflineTransactionProcessor extends TransactionProcessor {
}
