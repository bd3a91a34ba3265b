package io.mpos.transactions.offline;

import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * A stored transaction after its batch went to the backend: its identifier and the status the
 * backend (or, for a malformed batch, the transaction itself) gives it.
 */
public class SubmittedTransaction {

    private final String identifier;
    private final TransactionStatusDetailsCodes statusDetailsCode;

    public SubmittedTransaction(String identifier, TransactionStatusDetailsCodes statusDetailsCode) {
        this.identifier = identifier;
        this.statusDetailsCode = statusDetailsCode;
    }

    public String getIdentifier() {
        return identifier;
    }

    public TransactionStatusDetailsCodes getStatusDetailsCode() {
        return statusDetailsCode;
    }
}
