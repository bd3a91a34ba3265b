/*
 * Uploads stored transactions in batches. start queries LegacyTransactionStorage on a background
 * task with the fixed arguments 0, 10, true and submits the result through the
 * OnlineTransactionProcessor under one batch id. On success it deletes the 0, 10 range and queries
 * again. Transactions the backend returns as submitted are accumulated across rounds. A query
 * failing with TRANSACTION_REFERENCE_NOT_FOUND ends the run and hands the accumulated list to the
 * listener with a null error. Other failures hand it over together with the error.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.listener.SubmitTransactionsBatchListener;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.offline.SubmittedTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TransactionBatchSubmitter {
    private final OnlineTransactionProcessor processor;
    private final LegacyTransactionStorage transactionStore;
    private final SubmitTransactionsBatchListener listener;
    private List<Transaction> transactions;
    /**
     * Grows across every successful round and goes to the listener on completion and on error
     * alike, so the caller learns which transactions got through before a failure.
     */
    private List<SubmittedTransaction> submittedTransactions =
            new ArrayList<>();
    private final String batchId;

    public TransactionBatchSubmitter(
            OnlineTransactionProcessor processor,
            LegacyTransactionStorage transactionStore,
            SubmitTransactionsBatchListener listener) {

        this.processor = processor;
        this.transactionStore = transactionStore;
        this.listener = listener;
        // Generated once per submitter, so every batch sent during one run shares the same id.
        this.batchId = new IdGenerator().generate();
    }

    public void start() {
        Task.callInBackground(this::runFetch)
                .continueWith(this::handleTaskResult);
    }


    private Void runFetch() {
        fetchTransactions();
        return null;
    }

    /**
     * A cancelled or faulted background task is wrapped in a DefaultMposError and routed through
     * handleError, so the listener still receives a result.
     */
    private Void handleTaskResult(Task task) {
        if (task.isCancelled() || task.isFaulted()) {
            handleError(new DefaultMposError(task.getError()));
        }
        return null;
    }

    private void fetchTransactions() {
        transactionStore.queryTransaction(0, 10, true, new OperationCallback<List<Transaction>>() {
            @Override
            public void onSuccess(List<Transaction> result) {
                handleFetched(result);
            }

            @Override
            public void onFailure(MposError mposError) {
                // Checked before handleError so this error type is never treated as a failure and
                // never triggers a delete.
                if (ErrorType.TRANSACTION_REFERENCE_NOT_FOUND.equals(mposError.getErrorType())) {
                    notifyCompleted();
                } else {
                    handleError(mposError);
                }
            }

            public void handleFetched(List<Transaction> result) {

                result.size();
                transactions = result;
                submitTransactions();
            }
        });
    }

    private void submitTransactions() {
        processor.submitTransactionsBatch(batchId, transactions, new BatchCallback() {
            @Override
            public void onSuccess(List<SubmittedTransaction> successList) {

                successList.size();
                // Adds the backend's list before deleting, so these transactions are reported even
                // if the delete that follows fails.
                submittedTransactions.addAll(successList);
                deleteTransactions(new OperationCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        onDeleted();
                    }

                    @Override
                    public void onFailure(MposError mposError) {
                        handleError(mposError);
                    }

                    public void onDeleted() {
                        // Queries again only after the delete succeeds; a failed delete stops the
                        // loop through handleError.
                        fetchTransactions();
                    }
                });

            }

            @Override
            public void onFailure(MposError mposError) {
                Objects.toString(mposError);
                handleError(mposError);
            }
        });
    }

    private void notifyCompleted() {
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, null);
    }

    private void deleteTransactions(OperationCallback<Void> callback) {
        transactionStore.deleteTransactions(0, 10, callback);
    }

    private void handleError(MposError error) {
        // A malformed batch is reported back as submitted and removed from storage
        if (error.getErrorType() == ErrorType.SERVER_OFFLINE_BATCH_MALFORMED) {
            // Converts the batch held in the transactions field, the one from the latest query,
            // into SubmittedTransaction entries so the caller receives them with the others.
            TransactionSubmitConverter converter = new TransactionSubmitConverter(transactions);
            List<SubmittedTransaction> malformedTransactions = converter.convert();
            // The delete's outcome is ignored; the listener call below does not depend on it.
            deleteTransactions(new OperationCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onFailure(MposError mposError) {
                }
            });
            submittedTransactions.addAll(malformedTransactions);
        }
        // Any error other than SERVER_OFFLINE_BATCH_MALFORMED leaves the current batch in storage
        // and reports only the list accumulated so far.
        listener.onSubmitTransactionsBatchCompleted(submittedTransactions, error);
    }

}
