/*
 * Maps stored transactions one to one into SubmittedTransaction entries, keeping list order. Each
 * entry carries the identifier and status details code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetails;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports stored transactions as submitted without a backend result, each with its own status.
 */
public class TransactionSubmitConverter {

    private final List<Transaction> transactions;

    public TransactionSubmitConverter(List<Transaction> transactions) {
        // The list is held by reference, so changes made to it later show up in the next convert
        // call.
        this.transactions = transactions;
    }

    public List<SubmittedTransaction> convert() {
        List<SubmittedTransaction> result = new ArrayList<>();
        for (Transaction transaction : transactions) {
            TransactionStatusDetails statusDetails = transaction.getStatusDetails();
            // A transaction without status details gets a null code instead of failing.
            result.add(new SubmittedTransaction(transaction.getIdentifier(),
                    statusDetails != null ? statusDetails.getCode() : null));
        }
        return result;
    }
}
