/*
 * Finalizes a void for a transaction session. Unlike the other services here, it extends
 * VersionedApiService and takes a ProviderMode. finalizeVoid stores the listener and sets the
 * session's finalize endpoint with the receipt query string. It copies the transaction identifier
 * onto the inherited field and then posts a void-finalize payload built from the transaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendVoidFinalizeTransactionPayloadDTO;
import io.mpos.transactions.Transaction;

public final class VoidFinalizeTransactionService extends VersionedApiService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParameters;

    public VoidFinalizeTransactionService(DeviceInformation deviceInformation, ProviderMode providerMode, HttpServiceWrapper httpServiceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {

        super(deviceInformation, providerMode, httpServiceWrapper);

        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
    }

    public void finalizeVoid(Transaction transaction, final HttpServiceListener<BackendTransactionServicesResponseDTO> listener) {
        this.httpServiceListener = listener;
        // For example, session "s1" gives transactionSessions/s1/finalize? followed by the
        // formatted receipt parameters; a new formatter is created on each call.
        setEndPoint(String.format("transactionSessions/%s/finalize?%s", transaction.getSessionIdentifier(), new QueryParametersFormatter().format(queryParameters)));

        // Copied onto the inherited transactionIdentifier field before the request is posted.
        transactionIdentifier = transaction.getIdentifier();

        // No DefaultTransaction cast is needed here; the transaction goes to the helper as is,
        // with the flag set to false.
        BackendVoidFinalizeTransactionPayloadDTO backendVoidTransactionPayloadDTO = conversionHelper.createVoidFinalizeTransactionPayloadDTOFromTransaction(transaction, false);
        postJson(createServiceUrl(), backendVoidTransactionPayloadDTO, BackendTransactionServicesResponseDTO.class);
    }

}
