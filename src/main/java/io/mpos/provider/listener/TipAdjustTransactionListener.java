/*
 * Reports a tip adjustment with its TransactionParameters. Approval adds the resulting Transaction
 * and failure adds the error, the same shape as CaptureTransactionListener.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of a tip adjustment.
 */
public interface TipAdjustTransactionListener extends MposListener {

    void onTipAdjustTransactionApproved(TransactionParameters transactionParameters, Transaction transaction);

    void onTipAdjustTransactionFailure(TransactionParameters transactionParameters, MposError error);
}
