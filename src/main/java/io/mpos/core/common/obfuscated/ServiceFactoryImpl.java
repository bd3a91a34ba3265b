/*
 * Builds backend services from one set of dependencies given at construction: device information,
 * provider options, the HTTP connection, two DTO converters, the shared ReceiptParameters and a
 * profiler. Each create method constructs a new service and passes it only the dependencies its
 * constructor takes, so no service instance is cached or reused between calls. The services keep
 * their listener and endpoint in instance fields, so a fresh instance per request stops requests
 * from overwriting each other's state.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.transactionprovider.FilterParameters;

public class ServiceFactoryImpl implements ServiceFactory {

    private DeviceInformation deviceInformation;
    private ProviderOptions providerOptions;
    private DTOConversionHelper dtoConverter;
    /**
     * Used only by createBatchSubmitService.
     */
    private TransactionToOfflineTransactionDtoConverter offlineConverter;
    /**
     * The same ReceiptParameters object is passed to every service that takes one, so they all
     * format their query strings from it.
     */
    private ReceiptParameters requestContext;
    private final HttpServiceWrapper connection;
    /**
     * Passed only to the MetricsService built in createGetTransactionsService.
     */
    private final Profiler profiler;

    public ServiceFactoryImpl(final DeviceInformation deviceInformation,
                              final ProviderOptions providerOptions,
                              final HttpServiceWrapper connection,
                              final DTOConversionHelper dtoConversionHelper,
                              final TransactionToOfflineTransactionDtoConverter transactionToOfflineTransactionDtoConverter,
                              final ReceiptParameters receiptParameters,
                              Profiler profiler) {
        this.deviceInformation = deviceInformation;
        this.providerOptions = providerOptions;
        this.dtoConverter = dtoConversionHelper;
        this.offlineConverter = transactionToOfflineTransactionDtoConverter;
        this.requestContext = receiptParameters;
        this.connection = connection;
        this.profiler = profiler;
    }

    @Override
    public GetTransactionListService createTransactionListService(FilterParameters filterParameters, boolean includeAllPages, int offset, int limit) {
        // The per-request values are passed through alongside the shared dependencies, and the
        // list service fixes its endpoint from them at construction.
        return new GetTransactionListService(deviceInformation, providerOptions, connection, filterParameters, includeAllPages,
                offset, limit, requestContext);
    }

    @Override
    public SendReceiptService createReceiptService(String transactionIdentifier, String recipient) {
        return new SendReceiptService(deviceInformation, providerOptions, connection, transactionIdentifier, recipient,
                requestContext);
    }

    @Override
    public SessionService createSessionService() {
        return new SessionService(deviceInformation, providerOptions, connection,
                dtoConverter, requestContext);
    }
    
    @Override
    public DccLookupService createOfflineLimitsService() {
        // DccLookupService receives the DTO converter but no requestContext.
        return new DccLookupService(deviceInformation, providerOptions, connection,
                dtoConverter);
    }

    @Override
    public ExecuteTransactionService createTransactionSubmitService() {
        return new ExecuteTransactionService(deviceInformation, providerOptions, connection,
                dtoConverter, requestContext);
    }

    @Override
    public VoidFinalizeTransactionService createTransactionCreateService() {
        // This service gets only the provider mode from providerOptions, not the whole options
        // object.
        return new VoidFinalizeTransactionService(deviceInformation, providerOptions.getProviderMode(), connection,
                dtoConverter, requestContext);
    }

    @Override
    public OfflineConfigurationService createTransactionStatusService() {
        // This service needs only device information, provider options and the connection.
        return new OfflineConfigurationService(deviceInformation, providerOptions, connection);
    }

    @Override
    public TransactionSessionService createCardInfoService() {
        return new TransactionSessionService(deviceInformation, providerOptions, connection);
    }

    @Override
    public GetTransactionService createGetTransactionService() {
        return new GetTransactionService(deviceInformation, providerOptions, connection, requestContext);
    }

    @Override
    public MetricsService createGetTransactionsService() {
        // Returns a MetricsService, the only service here that receives the profiler.
        return new MetricsService(deviceInformation, providerOptions, connection, dtoConverter, profiler);
    }

    @Override
    public RefundService createRefundService() {
        return new RefundService(deviceInformation, providerOptions, connection, requestContext);
    }

    @Override
    public CreateTransactionSessionService createTransactionSessionCreateService() {
        return new CreateTransactionSessionService(deviceInformation, providerOptions, connection,
                dtoConverter, requestContext);
    }

    @Override
    public TransactionRegistrationService createRegistrationService() {
        // TransactionRegistrationService gets the converter but no requestContext, and it reads
        // the provider mode from providerOptions itself.
        return new TransactionRegistrationService(deviceInformation, providerOptions, connection,
                dtoConverter);
    }

    @Override
    public SubmitMetricsService createMetricsService() {
        return new SubmitMetricsService(deviceInformation, providerOptions, connection);
    }

    @Override
    public SubmitBatchService createBatchSubmitService() {
        // SubmitBatchService is the only service here that is given the offline converter instead
        // of dtoConverter.
        return new SubmitBatchService(deviceInformation, providerOptions, connection, offlineConverter);
    }

    @Override
    public TipAdjustService createTipAdjustService() {
        return new TipAdjustService(deviceInformation, providerOptions, connection, dtoConverter, requestContext);
    }

    @Override
    public VoidTransactionService createVoidService() {
        // Like createTransactionCreateService, this passes only the provider mode, which matches
        // VoidTransactionService's constructor.
        return new VoidTransactionService(deviceInformation, providerOptions.getProviderMode(), connection,
                dtoConverter, requestContext);
    }

    @Override
    public GetTransactionService createGetTransactionSessionService() {
        // Builds the same GetTransactionService as createGetTransactionService; the two methods
        // differ only in name.
        return new GetTransactionService(deviceInformation, providerOptions, connection, requestContext);
    }

    @Override
    public IncrementalAuthorizationService createVoidSessionService() {
        // Returns an IncrementalAuthorizationService built with the converter and requestContext.
        return new IncrementalAuthorizationService(deviceInformation, providerOptions, connection,
                dtoConverter, requestContext);
    }
}
