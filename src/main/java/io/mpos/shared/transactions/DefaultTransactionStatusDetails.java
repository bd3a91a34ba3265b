/*
 * Holds one mutable status code for a transaction; DefaultTransaction keeps a single instance and
 * its merge rewrites the code through setCode, so callers holding this object see later codes.
 */
package io.mpos.shared.transactions;

import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.TransactionStatusDetailsCodes;

/**
 * The status details of a {@link DefaultTransaction}; the code changes as the transaction runs.
 */
public class DefaultTransactionStatusDetails implements TransactionStatusDetails {

    private TransactionStatusDetailsCodes mCode;

    public DefaultTransactionStatusDetails(TransactionStatusDetailsCodes code) {
        mCode = code;
    }

    @Override
    public TransactionStatusDetailsCodes getCode() {
        return mCode;
    }

    /**
     * Accepts null; the merge in DefaultTransaction only passes non-null codes.
     */
    public void setCode(TransactionStatusDetailsCodes code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return "DefaultTransactionStatusDetails{code=" + mCode + "}";
    }
}
