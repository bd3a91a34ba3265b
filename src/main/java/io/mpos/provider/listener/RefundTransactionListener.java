/*
 * Approval and decline carry only the Transaction. A failure also carries the
 * TransactionParameters and the error, so a failed refund can be matched to its request.
 */
package io.mpos.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Result of a refund.
 */
public interface RefundTransactionListener extends MposListener {

    void onRefundTransactionApproved(Transaction transaction);

    void onRefundTransactionDeclined(Transaction transaction);

    void onRefundTransactionFailure(TransactionParameters transactionParameters, MposError error, Transaction transaction);
}
