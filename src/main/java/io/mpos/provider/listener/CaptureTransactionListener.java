/*
 * Reports a capture's outcome with the TransactionParameters it was started with, so a listener
 * can match it to its request. Only approval carries the resulting Transaction.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of capturing a transaction.
 */
public interface CaptureTransactionListener extends MposListener {

    void onCaptureTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onCaptureTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
