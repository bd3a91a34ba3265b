package io.mpos.transactions;

/**
 * The detailed reason behind a transaction's status.
 */
public interface TransactionStatusDetails {
    TransactionStatusDetailsCodes getCode();
}
