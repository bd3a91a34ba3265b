package io.mpos.shared.provider;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.core.common.obfuscated.HttpServiceListener;
import io.mpos.core.common.obfuscated.MockTransactionProvider;
import io.mpos.core.common.obfuscated.ServiceBase;
import io.mpos.core.common.obfuscated.TransactionRegistrationService;
import io.mpos.core.common.obfuscated.TransactionSessionService;
import io.mpos.errors.MposError;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionResponseDataDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionMode;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionType;
import io.mpos.transactions.parameters.TransactionParameters;

/**
 * Registers the transactions this SDK runs: builds the SDK's own transaction from the
 * integrator's parameters and, for card transactions, registers its transaction session with the
 * backend from this device (or fetches a session the integrator's server registered), so the
 * workflow can execute it by its session identifier.
 */
public class TransactionLocalRegistrationService {

    /**
     * Receives the registered transaction, or why it could not be registered.
     */
    public interface RegistrationListener {
        void onRegistered(DefaultTransaction transaction);

        void onFailure(MposError error);
    }

    /**
     * Takes over what the parameters describe; the transaction starts INITIALIZED and online,
     * with empty payment details the workflow fills in once the card is read.
     */
    public DefaultTransaction createTransaction(TransactionParameters parameters) {
        DefaultTransaction transaction = new DefaultTransaction(parameters.getAmount(), parameters.getCurrency(), parameters.getType());
        transaction.setCustomIdentifier(parameters.getCustomIdentifier());
        transaction.setSubject(parameters.getSubject());
        transaction.setStatementDescriptor(parameters.getStatementDescriptor());
        transaction.setReferencedTransactionIdentifier(parameters.getReferencedTransactionIdentifier());
        if (parameters.getWorkflow() != null) {
            transaction.setWorkflow(parameters.getWorkflow());
        }
        if (parameters.getWorkflowConfiguration() != null) {
            transaction.setWorkflowConfiguration(parameters.getWorkflowConfiguration());
        }
        return initialize(transaction);
    }

    /**
     * A transaction session already registered with the backend: only its identifier is known
     * here, the rest comes back from the backend.
     */
    public DefaultTransaction createSession(String sessionIdentifier) {
        DefaultTransaction transaction = new DefaultTransaction(null, null, TransactionType.CHARGE);
        transaction.setSessionIdentifier(sessionIdentifier);
        transaction.setTransactionLookedUp(true);
        return initialize(transaction);
    }

    private static DefaultTransaction initialize(DefaultTransaction transaction) {
        transaction.setPaymentDetails(new DefaultPaymentDetails());
        transaction.setMode(TransactionMode.ONLINE);
        transaction.setStatus(TransactionStatus.INITIALIZED);
        return transaction;
    }

    /**
     * Registers a new transaction session for the parameters, tagged with the accessory it runs
     * on; in mock mode the provider's mock registers it.
     */
    public void registerTransaction(DefaultProvider provider, TransactionParameters parameters, AccessoryDetails accessoryDetails,
                                    RegistrationListener listener) {
        if (provider.getProviderMode() == ProviderMode.MOCK) {
            ((MockTransactionProvider) provider.mTransactionQueryProcessor).registerTransaction(parameters, accessoryDetails, listener);
            return;
        }
        DTOConversionHelper conversionHelper = new DTOConversionHelper();
        DefaultTransaction transaction = createTransaction(parameters);
        new TransactionRegistrationService(provider.getPlatformToolkit().getDeviceInformation(), provider.getProviderOptions(),
                provider.getHttpServiceWrapper(), conversionHelper)
                .registerTransaction(parameters, accessoryDetails, sessionListener(transaction, conversionHelper, listener));
    }

    /**
     * Fetches the transaction session registered under the identifier.
     */
    public void registerSession(DefaultProvider provider, String sessionIdentifier, AccessoryDetails accessoryDetails,
                                RegistrationListener listener) {
        DefaultTransaction transaction = createSession(sessionIdentifier);
        new TransactionSessionService(provider.getPlatformToolkit().getDeviceInformation(), provider.getProviderOptions(),
                provider.getHttpServiceWrapper())
                .getTransactionSession(sessionIdentifier, accessoryDetails != null ? accessoryDetails.getSerialNumber() : null,
                        sessionListener(transaction, new DTOConversionHelper(), listener));
    }

    private static HttpServiceListener<BackendTransactionServicesResponseDTO> sessionListener(final DefaultTransaction transaction,
                                                                                            final DTOConversionHelper conversionHelper,
                                                                                            final RegistrationListener listener) {
        return new HttpServiceListener<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onHTTPServiceFailure(ServiceBase serviceBase, MposError error) {
                listener.onFailure(error);
            }

            @Override
            public void onHTTPServiceSuccess(ServiceBase serviceBase, BackendTransactionServicesResponseDTO response) {
                BackendTransactionResponseDataDTO data = response.getData();
                if (data != null) {
                    if (data.getTransaction() != null) {
                        Transaction registered = conversionHelper.createTransactionFromBackendTransactionDTO(data.getTransaction());
                        transaction.mergeWithTransaction(registered);
                        if (transaction.getAmount() == null) {
                            // A session fetched by its identifier brings what it is for.
                            transaction.setAmount(registered.getAmount());
                            transaction.setCurrency(registered.getCurrency());
                            transaction.setType(registered.getType());
                        }
                    }
                    if (data.getIdentifier() != null) {
                        transaction.setSessionIdentifier(data.getIdentifier());
                    }
                }
                listener.onRegistered(transaction);
            }
        };
    }
}
