/*
 * Voids a transaction session with a POST to "transactionSessions/<id>/void". Both public entry
 * points build a void-finalize payload and an endpoint, then hand them to executeVoid. executeVoid
 * stores the listener and the session identifier on the instance, sets the endpoint and posts.
 * voidTransaction takes its payload from a full Transaction, while voidTransactionSession needs
 * only a session identifier and a status details code.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.TransactionStatusDetailsCodes;

public final class VoidTransactionService extends VersionedApiService {

    private DTOConversionHelper dtoConverter;
    private ReceiptParameters requestContext;
    /**
     * Created once and reused for every query string this instance builds.
     */
    private QueryParametersFormatter queryBuilder;

    public VoidTransactionService(DeviceInformation deviceInformation,
                                  ProviderMode providerMode,
                                  HttpServiceWrapper connection,
                                  DTOConversionHelper dtoConverter,
                                  ReceiptParameters requestContext) {
        super(deviceInformation, providerMode, connection);
        this.dtoConverter = dtoConverter;
        this.requestContext = requestContext;
        queryBuilder = new QueryParametersFormatter();
    }

    public void voidTransaction(Transaction transaction, HttpServiceListener httpServiceListener) {
        // The session identifier, not a transaction identifier, fills both the path and the stored
        // transactionIdentifier, as in "transactionSessions/S1/void?a=1".
        executeVoid(transaction.getSessionIdentifier(),
                dtoConverter.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, true),
                String.format("transactionSessions/%s/void?%s",
                        transaction.getSessionIdentifier(), queryBuilder.format(requestContext)), httpServiceListener);
    }

    private void executeVoid(String sessionIdentifier, BackendVoidFinalizeTransactionPayloadDTO voidPayload, String endPoint, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // For void requests, the inherited transactionIdentifier field holds the session
        // identifier.
        this.transactionIdentifier = sessionIdentifier;
        setEndPoint(endPoint);
        postJson(createServiceUrl(), voidPayload, BackendTransactionServicesResponseDTO.class);
    }

    public void voidTransactionSession(String sessionIdentifier,
                                       TransactionStatusDetailsCodes detailsCode,
                                       HttpServiceListener httpServiceListener) {
        // The payload here comes from a newly created DTOConversionHelper rather than the injected
        // dtoConverter, and it depends only on detailsCode.
        executeVoid(sessionIdentifier,
                new DTOConversionHelper().createVoidFinalizeTransactionPayloadDTOForSessionIdentifierTransaction(detailsCode),
                String.format("transactionSessions/%s/void?%s",
                        sessionIdentifier, queryBuilder.format(requestContext)), httpServiceListener);
    }
}
