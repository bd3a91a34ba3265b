/*
 * Answers transaction queries from local offline storage. Filtered listing and lookup by id each
 * run one operation on a background bolts Task over the LegacyOfflineStorageManager's transaction
 * storage with the ReceiptFactory2 helper, then forward the operation's result to the caller's
 * callback. A continueWith step reports to the same callback only when the background task faults
 * or is cancelled. Receipt requests are refused on the calling thread by throwing.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.provider.Provider;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactionprovider.FilterParameters;
import io.mpos.transactions.Transaction;

import java.util.List;

public class OfflineTransactionQueryHandler extends AbstractTransactionProvider {
    private final LegacyOfflineStorageManager storageManager;
    private final ReceiptFactory2 transactionHelper;

    public OfflineTransactionQueryHandler(Provider provider,
                                          LegacyOfflineStorageManager storageManager,
                                          ReceiptFactory2 transactionHelper) {
        super(provider);
        this.storageManager = storageManager;
        this.transactionHelper = transactionHelper;
    }

    @Override
    public void queryTransactions(FilterParameters parameters, boolean ascing, int offset, int limit, TransactionFilterCallback callback) {
        // The internal method takes its arguments in a different order (offset, limit, ascing,
        // callback, parameters) than this method, so keep the two in step when changing either.
        Task.callInBackground(() -> queryTransactionsInternal(offset, limit, ascing, callback, parameters))
                .continueWith(task -> reportFilterFailure(callback, parameters, ascing, offset, limit, task));
    }

    /**
     * All four request values are echoed into the failure call, so a faulted task reaches the
     * callback with the same arguments as the operation's own outcomes.
     */
    private static Void reportFilterFailure(TransactionFilterCallback callback, FilterParameters parameters, boolean ascing, int offset, int limit, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            callback.failure(parameters, ascing, offset, limit, new DefaultMposError(task.getError()));
        }
        return null;
    }

    @Override
    public void lookupTransaction(String transactionId, String referenceText, TransactionIdLookupListener listener) {
        Task.callInBackground(() -> lookupTransactionInternal(transactionId, listener))
                .continueWith(task -> reportLookupFailure(listener, transactionId, task));
    }

    /**
     * The listener is keyed by transactionId on every outcome, including a faulted or cancelled
     * task.
     */
    private static Void reportLookupFailure(TransactionIdLookupListener listener, String transactionId, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            listener.failure(transactionId, new DefaultMposError(task.getError()));
        }
        return null;
    }

    @Override
    public void requestReceipt(String transactionIdentifier, String referenceText, ReceiptListener listener) {
        // Throws before any background work starts, so the listener is never called and the caller
        // gets the exception directly.
        throw new MposRuntimeException(ErrorType.INTERNAL_INCONSISTENCY, "Not supported in the offline mode");
    }

    private Void lookupTransactionInternal(final String transactionId, final TransactionIdLookupListener listener) {
        new TransactionByIdOperation(transactionId, storageManager.getTransactionStorage(), transactionHelper, new OperationCallback<Transaction>() {
            @Override
            public void onFailure(MposError error) {
                listener.failure(transactionId, error);
            }

            @Override
            public void onSuccess(Transaction transaction) {
                // Success always carries capabilities built with false.
                listener.success(transactionId, transaction, new AdditionalAccessoryCapabilities(false));
            }
        }).execute();
        return null;
    }

    private Void queryTransactionsInternal(final int offset, final int limit, final boolean ascing, final TransactionFilterCallback callback, final FilterParameters parameters) {
        // The paging window and sort order go to the operation. The callback gets back the
        // caller's original parameters, order, offset and limit, together with the resulting list
        // or the error.
        new TransactionFilterOperation(storageManager.getTransactionStorage(),
                offset,
                limit,
                ascing,
                transactionHelper,
                new OperationCallback<List<Transaction>>() {
                    @Override
                    public void onFailure(MposError error) {
                        callback.failure(parameters, ascing, offset, limit, error);
                    }

                    @Override
                    public void onSuccess(List<Transaction> input) {
                        callback.success(parameters, ascing, offset, limit, input);
                    }
                }).execute();
        return null;
    }
}
