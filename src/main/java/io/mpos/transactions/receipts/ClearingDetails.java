package io.mpos.transactions.receipts;

/**
 * Who clears a transaction.
 */
public interface ClearingDetails {
    String getInstitute();
}
