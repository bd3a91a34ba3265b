/*
 * Creates StartableTransactionProcess objects, all sharing the injected provider, process tracker
 * and profiler. Card processes are DefaultTransactionProcess instances given a registration step
 * as a lambda. That step registers either the parameters or a session identifier through the
 * registration service, once the process calls it with accessory details. Account and amendment
 * processes are BasicTransactionProcess instances built around a DefaultTransaction created up
 * front. They also take an Operation lambda that calls the backend and reports to a
 * TransactionResultListener. The backend work in each lambda runs only when the process invokes
 * it.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.parameters.AccessoryParameters;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.config.DelayConfig;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.transactionprovider.DefaultAccessoryModule;
import io.mpos.shared.transactionprovider.DefaultTransactionProvider;
import io.mpos.shared.transactionprovider.ProcessTracker;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactionprovider.BasicTransactionProcessListener;
import io.mpos.transactionprovider.BasicTransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.DefaultAccessibilityModule;
import io.mpos.transactionprovider.StartableTransactionProcess;
import io.mpos.transactionprovider.TransactionProcessListener;
import io.mpos.transactionprovider.TransactionProcessWithRegistrationListener;
import io.mpos.transactionprovider.processparameters.TransactionProcessParameters;
import io.mpos.transactions.account.AccountParameters;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Builds the processes the transaction provider starts: card transactions (from parameters or a
 * session registered elsewhere) that run the transaction workflow on an accessory, account
 * transactions and amendments of an existing transaction that are one backend operation.
 */
public class TransactionProcessFactory {

    private final DefaultProvider provider;
    private final TransactionLocalRegistrationService registrationService;
    private final DefaultAccessoryModule accessoryModule;
    private final DefaultAccessibilityModule accessibilityModule;
    private final ProcessTracker processTracker;
    private final DefaultTransactionProvider transactionProvider;
    private final DelayConfig delayConfig;
    private final Profiler profiler;

    public TransactionProcessFactory(DefaultProvider provider,
                                     TransactionLocalRegistrationService registrationService,
                                     DefaultAccessoryModule accessoryModule,
                                     DefaultAccessibilityModule accessibilityModule,
                                     ProcessTracker processTracker,
                                     DefaultTransactionProvider transactionProvider,
                                     DelayConfig delayConfig,
                                     Profiler profiler) {
        this.provider = provider;
        this.registrationService = registrationService;
        this.accessoryModule = accessoryModule;
        this.accessibilityModule = accessibilityModule;
        this.processTracker = processTracker;
        this.transactionProvider = transactionProvider;
        this.delayConfig = delayConfig;
        this.profiler = profiler;
    }

    /**
     * The parameters are captured by the lambda below and are not registered while this method
     * runs.
     */
    public StartableTransactionProcess createTransactionProcess(final TransactionParameters params,
                                                                AccessoryParameters accessoryParams,
                                                                TransactionProcessParameters processParams,
                                                                TransactionProcessWithRegistrationListener listener) {
        // Registration is deferred: registerTransaction is called only when the process invokes
        // the lambda with accessory details and a registration listener. So the accessory details
        // always go into the registration.
        return new DefaultTransactionProcess(provider, accessoryModule, accessibilityModule, processTracker, accessoryParams,
                processParams, (accessoryDetails, registrationListener) ->
                registrationService.registerTransaction(provider, params, accessoryDetails, registrationListener), listener, profiler);
    }

    public StartableTransactionProcess createSessionTransactionProcess(final String sessionIdentifier,
                                                                       AccessoryParameters accessoryParams,
                                                                       TransactionProcessParameters processParams,
                                                                       TransactionProcessListener listener) {
        // Same shape as createTransactionProcess, but it registers an existing session by
        // identifier and reports to a plain TransactionProcessListener.
        return new DefaultTransactionProcess(provider, accessoryModule, accessibilityModule, processTracker, accessoryParams,
                processParams, (accessoryDetails, registrationListener) ->
                registrationService.registerSession(provider, sessionIdentifier, accessoryDetails, registrationListener), listener, profiler);
    }

    /**
     * The transaction is registered and executed with the account in one backend call.
     */
    public StartableTransactionProcess createAccountTransactionProcess(TransactionParameters params,
                                                                       final AccountParameters accountParameters,
                                                                       BasicTransactionProcessWithRegistrationListener listener) {
        // The transaction is built locally, before the process exists, so the process holds it
        // from the start.
        final DefaultTransaction transaction = registrationService.createTransaction(params);
        // The processor is read once, here, and the lambda keeps this instance. The locale, by
        // contrast, is read from the provider each time the operation runs.
        final OnlineTransactionProcessor processor = provider.getTransactionProcessor();
        return new BasicTransactionProcess(processTracker, transaction,
                resultListener -> processor.registerAndExecuteTransaction(transaction, accountParameters, provider.getLocale(), resultListener),
                listener, profiler);
    }

    /**
     * The session already exists on the backend, so it is only executed with the account.
     */
    public StartableTransactionProcess createSessionAccountTransactionProcess(final AccountParameters accountParameters,
                                                                              String sessionIdentifier,
                                                                              BasicTransactionProcessWithRegistrationListener listener) {
        // The transaction is derived from the session identifier alone; no TransactionParameters
        // are involved.
        final DefaultTransaction transaction = registrationService.createSession(sessionIdentifier);
        final OnlineTransactionProcessor processor = provider.getTransactionProcessor();
        return new BasicTransactionProcess(processTracker, transaction,
                resultListener -> processor.executeTransaction(transaction, accountParameters, provider.getLocale(), resultListener),
                listener, profiler);
    }

    /**
     * Refunds, tip adjustments and incremental authorizations of the transaction the parameters
     * reference.
     */
    public StartableTransactionProcess createAmendTransactionProcess(final TransactionParameters params,
                                                                     BasicTransactionProcessListener listener) {
        // Built locally from the parameters before any backend call. BasicTransactionProcess holds
        // this object, and every failure reports it.
        final DefaultTransaction transaction = registrationService.createTransaction(params);
        // One converter serves both the tip adjust and incremental authorization services and the
        // success listener. The refund service does not receive it.
        final DTOConversionHelper conversionHelper = new DTOConversionHelper();
        // The locale for receipts is read once, when the process is built, unlike the account
        // processes, which read it on each run.
        final ReceiptParameters receiptParameters = new ReceiptParameters(provider.getLocale(), null);
        final BasicTransactionProcess.Operation operation;
        // The type is checked now, so an unsupported type throws from this method rather than when
        // the process runs. For example, any type other than REFUND, TIP_ADJUST or
        // INCREMENTAL_AUTHORIZATION raises MposRuntimeException with PARAMETER_INVALID. A null
        // type throws NullPointerException from the switch.
        switch (params.getParametersType()) {
            case REFUND:
                // Each case creates its service inside the lambda, so every run of the operation
                // builds a new service with the provider's current device information, options and
                // HTTP wrapper. Refund is the only call that passes an explicit API version,
                // VersionedApiService.API_VERSION_V2.
                operation = resultListener -> new RefundService(provider.getPlatformToolkit().getDeviceInformation(), provider.getProviderOptions(),
                        provider.getHttpServiceWrapper(), receiptParameters)
                        .refundTransaction(params, VersionedApiService.API_VERSION_V2, toServiceListener(transaction, conversionHelper, resultListener));
                break;
            case TIP_ADJUST:
                operation = resultListener -> new TipAdjustService(provider.getPlatformToolkit().getDeviceInformation(), provider.getProviderOptions(),
                        provider.getHttpServiceWrapper(), conversionHelper, receiptParameters)
                        .adjustTip(params, toServiceListener(transaction, conversionHelper, resultListener));
                break;
            case INCREMENTAL_AUTHORIZATION:
                operation = resultListener -> new IncrementalAuthorizationService(provider.getPlatformToolkit().getDeviceInformation(), provider.getProviderOptions(),
                        provider.getHttpServiceWrapper(), conversionHelper, receiptParameters)
                        .incrementAuthorization(params, toServiceListener(transaction, conversionHelper, resultListener));
                break;
            default:
                throw new MposRuntimeException(ErrorType.PARAMETER_INVALID,
                        "Transactions of type " + params.getParametersType() + " cannot be amended");
        }
        return new BasicTransactionProcess(processTracker, transaction, operation, listener, profiler);
    }

    /**
     * Adapts the HTTP callbacks of all three amendment services to the result listener. The
     * ServiceBase argument is ignored on both paths.
     */
    private static HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> toServiceListener(final DefaultTransaction transaction,
                                                                                                     final DTOConversionHelper conversionHelper,
                                                                                                     final TransactionResultListener resultListener) {
        return new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {
            @Override
            public void onHTTPServiceFailure(ServiceBase serviceBase, MposError error) {
                // A failure reports the locally built transaction together with the error.
                resultListener.onFailure(transaction, error);
            }

            @Override
            public void onHTTPServiceSuccess(ServiceBase serviceBase, BackendTransactionInBodyServicesResponseDTO response) {
                // Success reports a new transaction converted from the response data, not the
                // locally built one. So the listener gets the backend's state of the amended
                // transaction.
                resultListener.onSuccess(conversionHelper.createTransactionFromBackendTransactionDTO(response.getData()));
            }
        };
    }
}
