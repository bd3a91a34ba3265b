package io.mpos.shared.provider.listener;

import io.mpos.errors.MposError;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.List;

/**
 * Told once when a run of batch uploads ends, with every result collected; the error is null when
 * nothing was left to send.
 */
public interface SubmitTransactionsBatchListener {

    void onSubmitTransactionsBatchCompleted(List<SubmittedTransaction> submittedTransactions, MposError error);
}
