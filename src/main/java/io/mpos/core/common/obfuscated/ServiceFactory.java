/*
 * Declares the factory methods through which callers obtain backend service objects. Only
 * createTransactionListService and createReceiptService take per-request arguments; the rest take
 * none and rely on the dependencies held by the implementation.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.transactionprovider.FilterParameters;

public interface ServiceFactory {
    /**
     * In ServiceFactoryImpl, these four values go straight into the list service's endpoint, so
     * they are fixed for the returned instance.
     */
    GetTransactionListService createTransactionListService(FilterParameters filterParameters, boolean includeAllPages, int offset, int limit);

    /**
     * Both values are fixed in the returned SendReceiptService's endpoint and payload when it is
     * constructed.
     */
    SendReceiptService createReceiptService(String transactionIdentifier, String recipient);

    SessionService createSessionService();

    DccLookupService createOfflineLimitsService();

    ExecuteTransactionService createTransactionSubmitService();

    VoidFinalizeTransactionService createTransactionCreateService();

    OfflineConfigurationService createTransactionStatusService();

    TransactionSessionService createCardInfoService();

    GetTransactionService createGetTransactionService();

    MetricsService createGetTransactionsService();

    RefundService createRefundService();

    CreateTransactionSessionService createTransactionSessionCreateService();

    TransactionRegistrationService createRegistrationService();

    SubmitMetricsService createMetricsService();

    SubmitBatchService createBatchSubmitService();

    TipAdjustService createTipAdjustService();

    VoidTransactionService createVoidService();

    GetTransactionService createGetTransactionSessionService();

    IncrementalAuthorizationService createVoidSessionService();
}
