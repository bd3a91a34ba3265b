package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.TransactionLocalRegistrationService;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.UUID;

/**
 * Registers an offline transaction: with no backend to register it with, the transaction is
 * built on the device from the parameters, in offline mode and with an identifier of its own. It
 * is stored only once it is executed. The offline configuration must be present and must enable
 * offline transaction processing.
 */
public class RegisterTransactionOperation {
    private final TransactionParameters transactionParameters;
    private final Configuration configuration;
    private final OperationCallback<Transaction> callback;

    public RegisterTransactionOperation(TransactionParameters transactionParameters,
                                        Configuration configuration,
                                        OperationCallback<Transaction> callback) {
        this.transactionParameters = transactionParameters;
        this.configuration = configuration;
        this.callback = callback;
    }

    public void execute() {
        if (configuration instanceof OfflineConfiguration && !((OfflineConfiguration) configuration).isConfigured()) {
            callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "SDK is not configured for offline transactions"));
            return;
        }
        if (!configuration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
            callback.onFailure(new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, "Offline transaction processing feature is not enabled"));
            return;
        }
        DefaultTransaction transaction = new TransactionLocalRegistrationService().createTransaction(transactionParameters);
        transaction.setMode(TransactionMode.OFFLINE);
        transaction.setIdentifier(UUID.randomUUID().toString());
        callback.onSuccess(transaction);
    }
}
