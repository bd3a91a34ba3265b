/*
 * Runs offline transaction work on a background bolts Task: fetching, finalizing, voiding,
 * refunding, registering and submitting metrics. Each public method builds one operation object
 * and calls execute() on it. Fetch, finalize, void and refund read the transaction storage of the
 * shared LegacyOfflineStorageManager and get the ReceiptFactory2 helper; registration gets the
 * Configuration instead, and metrics gets the profiler and the metrics storage. Each operation's
 * OperationCallback forwards its outcome to the caller's listener, and a continueWith step reports
 * to that same listener only when the background task itself faulted or was cancelled.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.accessories.AdditionalAccessoryCapabilities;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.OfflineTransactionProcessor;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Locale;

public class LegacyOfflineTransactionProcessor implements OfflineTransactionProcessor {
    /**
     * Passed only to RegisterTransactionOperation; no other path in this class reads it.
     */
    private final Configuration storageConfiguration;
    /**
     * Asked for its transaction or metrics storage on every call, not once at construction, so
     * each operation gets whatever store the manager returns at that moment.
     */
    private final LegacyOfflineStorageManager storageManager;
    private final ReceiptFactory2 transactionHelper;
    /**
     * Only the fetch path in executeTransaction hands this to its operation.
     */
    private final ProviderMode providerMode;
    /**
     * Read only by the metrics submitter in sendMetrics.
     */
    private final Profiler profiler;

    public LegacyOfflineTransactionProcessor(Configuration storageConfiguration,
                                             LegacyOfflineStorageManager storageManager,
                                             ReceiptFactory2 transactionHelper,
                                             ProviderMode providerMode,
                                             Profiler profiler) {
        this.storageConfiguration = storageConfiguration;
        this.storageManager = storageManager;
        this.transactionHelper = transactionHelper;
        this.providerMode = providerMode;
        this.profiler = profiler;
    }

    @Override
    public void executeTransaction(Transaction transaction, Locale locale, final TransactionResultListener transactionResultListener) {
        // The public call returns at once and every result arrives through the listener.
        // continueWith runs after the background work whatever its outcome, and
        // reportExecuteFailure then decides whether anything needs reporting.
        Task.callInBackground(() -> executeTransactionInternal(transaction, transactionResultListener))
                .continueWith(task -> reportExecuteFailure(transactionResultListener, transaction, task));
    }

    /**
     * Calls onFailure only for a faulted or cancelled task, which means an exception escaped
     * executeTransactionInternal. Failures the fetch operation reports itself go through the
     * callback below, so a normally completed task adds nothing here.
     */
    private static Void reportExecuteFailure(TransactionResultListener transactionResultListener, Transaction transaction, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            transactionResultListener.onFailure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Calls execute() on the background thread and returns null, because the Callable must yield a
     * Void and null is the only Void value.
     */
    private Void executeTransactionInternal(final Transaction transaction, final TransactionResultListener transactionResultListener) {
        new TransactionFetchOperation(transaction,
                providerMode,
                storageManager.getTransactionStorage(),
                transactionHelper,
                new OperationCallback<Transaction>() {
                    @Override
                    public void onFailure(MposError error) {
                        transactionResultListener.onFailure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Transaction transaction) {
                        transactionResultListener.onSuccess(transaction);
                    }
                }).execute();
        return null;
    }

    @Override
    public void finalizeTransaction(Transaction transaction, Locale locale, TransactionStatusListener statusListener) {
        Task.callInBackground(() -> finalizeTransactionInternal(transaction, statusListener))
                .continueWith(task -> reportFinalizeFailure(statusListener, transaction, task));
    }

    /**
     * Same rule as reportExecuteFailure, reported through the status listener instead.
     */
    private static Void reportFinalizeFailure(TransactionStatusListener statusListener, Transaction transaction, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            statusListener.onFailure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Same shape as the fetch path, but with TransactionLookupOperation, which takes no provider
     * mode.
     */
    private Void finalizeTransactionInternal(final Transaction transaction, final TransactionStatusListener transactionResultListener) {
        new TransactionLookupOperation(transaction,
                storageManager.getTransactionStorage(),
                transactionHelper,
                new OperationCallback<Transaction>() {
                    @Override
                    public void onFailure(MposError error) {
                        transactionResultListener.onFailure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Transaction transaction) {
                        transactionResultListener.onSuccess(transaction);
                    }
                }).execute();
        return null;
    }

    @Override
    public void voidTransaction(Transaction transaction, Locale locale, VoidTransactionCallback voidCallback) {
        Task.callInBackground(() -> voidTransactionInternal(transaction, voidCallback))
                .continueWith(task -> reportVoidFailure(voidCallback, transaction, task));
    }

    private static Void reportVoidFailure(VoidTransactionCallback voidCallback, Transaction transaction, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            voidCallback.failure(transaction, new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * The two outcomes report different transactions: failure gets the caller's original
     * transaction, success gets the one the void operation produced.
     */
    private Void voidTransactionInternal(Transaction transaction, final VoidTransactionCallback voidCallback) {
        new VoidTransactionOperation(transaction,
                storageManager.getTransactionStorage(),
                transactionHelper,
                new OperationCallback<Transaction>() {
                    @Override
                    public void onFailure(MposError error) {
                        voidCallback.failure(transaction, error);
                    }

                    @Override
                    public void onSuccess(Transaction voidTransaction) {
                        voidCallback.success(voidTransaction);
                    }
                }).execute();
        return null;
    }

    @Override
    public void refundTransactionV21(TransactionParameters refundTransactionParameters, Locale locale, RefundCallback refundCallback) {
        Task.callInBackground(() -> refundTransactionInternal(refundTransactionParameters, refundCallback))
                .continueWith(task -> reportRefundFailure(refundCallback, task));
    }

    /**
     * Refunds start from parameters rather than a Transaction, so this failure path and the
     * operation's own failure path both report only the error.
     */
    private static Void reportRefundFailure(RefundCallback refundCallback, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            refundCallback.failure(new DefaultMposError(task.getError()));
        }
        return null;
    }

    private Void refundTransactionInternal(TransactionParameters refundTransactionParameters, final RefundCallback refundCallback) {
        new RefundOperation(refundTransactionParameters,
                storageManager.getTransactionStorage(),
                transactionHelper,
                new OperationCallback<Transaction>() {
                    @Override
                    public void onFailure(MposError error) {
                        refundCallback.failure(error);
                    }

                    @Override
                    public void onSuccess(Transaction transaction) {
                        refundCallback.success(transaction);
                    }
                }).execute();
        return null;
    }

    @Override
    public void registerTransaction(TransactionParameters transactionParameters, AccessoryDetails accessoryDetails, RegistrationCallback registrationCallback) {
        Task.callInBackground(() -> registerTransactionInternal(transactionParameters, registrationCallback))
                .continueWith(task -> reportRegisterFailure(registrationCallback, task));
    }

    private static Void reportRegisterFailure(RegistrationCallback registrationCallback, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            registrationCallback.failure(new DefaultMposError(task.getError()));
        }
        return null;
    }

    /**
     * Unlike the other paths, registration works from the storage Configuration and gets neither
     * the transaction storage nor the receipt helper.
     */
    private Void registerTransactionInternal(TransactionParameters transactionParameters, final RegistrationCallback registrationCallback) {
        new RegisterTransactionOperation(transactionParameters,
                storageConfiguration,
                new OperationCallback<Transaction>() {
                    @Override
                    public void onFailure(MposError error) {
                        registrationCallback.failure(error);
                    }

                    @Override
                    public void onSuccess(Transaction transaction) {
                        // Success always reports capabilities built with false, whatever
                        // transaction the operation returns.
                        registrationCallback.success(transaction, new AdditionalAccessoryCapabilities(false));
                    }
                }).execute();
        return null;
    }

    @Override
    public void sendTransactionMetrics(GenericOperationSuccessFailureListener<TransactionProcessor, Void> listener) {
        Task.callInBackground(() -> sendMetrics(listener))
                .continueWith(task -> reportMetricsFailure(listener, task));
    }

    /**
     * The listener is used raw here, so its type parameters are not checked. It receives this
     * processor as the source on both outcomes, and null as the result on success.
     */
    private Void sendMetrics(final GenericOperationSuccessFailureListener listener) {
        new MetricsSubmitter(profiler,
                storageManager.getMetricsStorage(),
                new OperationCallback<Void>() {
                    @Override
                    public void onFailure(MposError error) {
                        listener.onOperationFailure(LegacyOfflineTransactionProcessor.this, error);
                    }

                    @Override
                    public void onSuccess(Void input) {
                        listener.onOperationSuccess(LegacyOfflineTransactionProcessor.this, null);
                    }
                }).execute();

        return null;
    }

    /**
     * This method is not static, unlike the other report methods, because the failure call needs
     * this processor as its source argument.
     */
    private Void reportMetricsFailure(GenericOperationSuccessFailureListener metricsListener, Task<Void> task) {
        if (task.isCancelled() || task.isFaulted()) {
            metricsListener.onOperationFailure(this, new DefaultMposError(task.getError()));
        }
        return null;
    }
}
