/*
 * Declares what the backend-facing processor adds to the inherited execute, finalize and void
 * steps. It covers executing with account parameters, registering and executing in one call,
 * looking up a transaction by identifier, requesting the offline configuration, uploading batches
 * and submitting metrics. Each result goes to the callback or listener passed in.
 */
package io.mpos.shared.processors;

import io.mpos.core.common.obfuscated.BatchCallback;
import io.mpos.core.common.obfuscated.MerchantDetailsCallback;
import io.mpos.core.common.obfuscated.TransactionCallback;
import io.mpos.core.common.obfuscated.TransactionResultListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

import java.util.List;
import java.util.Locale;

/**
 * A {@link TransactionProcessor} that talks to the backend.
 */
public interface OnlineTransactionProcessor extends TransactionProcessor {

    /**
     * Overload of the inherited executeTransaction that also carries the account parameters.
     */
    void executeTransaction(Transaction transaction, AccountParameters accountParameters, Locale locale, TransactionResultListener transactionResultListener);

    void registerAndExecuteTransaction(Transaction transaction, AccountParameters accountParameters, Locale locale, TransactionResultListener transactionResultListener);

    void lookupTransaction(String transactionIdentifier, Locale locale, TransactionCallback callback);

    void requestOfflineConfiguration(Locale locale, MerchantDetailsCallback callback);

    /**
     * Uploads stored transactions under one batch identifier.
     */
    void submitTransactionsBatch(String batchIdentifier, List<Transaction> transactions, BatchCallback callback);

    /**
     * Metrics are BackendMetricsDTO values, the type DTOConversionHelper.createBackendMetricsDTO
     * builds from a Profiler.
     */
    void submitTransactionMetrics(List<BackendMetricsDTO> metrics, GenericOperationSuccessFailureListener<Void, Void> listener);
}
