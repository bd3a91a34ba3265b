/*
 * Adjusts the tip on an earlier transaction by POSTing a tip-adjust payload to that transaction's
 * tipAdjust endpoint. The DTO converter builds the payload from the TransactionParameters. The
 * query string comes from the shared ReceiptParameters and is formatted anew on each call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTipAdjustTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class TipAdjustService extends BaseHttpService {

    private DTOConversionHelper dtoConverter;
    private ReceiptParameters requestContext;

    public TipAdjustService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                            HttpServiceWrapper connection, DTOConversionHelper dtoConverter,
                            ReceiptParameters requestContext) {
        super(deviceInformation, providerOptions, connection);
        this.dtoConverter = dtoConverter;
        this.requestContext = requestContext;
    }

    public void adjustTip(final TransactionParameters transactionParameters, HttpServiceListener httpServiceListener) {
        // The listener is stored before the endpoint and the request are prepared, and a later
        // call on the same instance replaces it.
        this.httpServiceListener = httpServiceListener;
        QueryParametersFormatter queryStringBuilder = new QueryParametersFormatter();
        // The path uses the referenced transaction's identifier, as in
        // "transactions/T1/tipAdjust?a=1".
        setEndPoint(String.format("transactions/%s/tipAdjust?%s",
                transactionParameters.getReferencedTransactionIdentifier(),
                queryStringBuilder.format(requestContext)));

        // Every payload field comes from the converter; this class adds nothing to the payload.
        BackendTipAdjustTransactionPayloadDTO backendTipAdjustTransactionPayloadDTO = dtoConverter
                .createTipAdjustTransactionPayloadDTOFromTransactionParameters(transactionParameters);

        postJson(createServiceUrl(), backendTipAdjustTransactionPayloadDTO, BackendTransactionInBodyServicesResponseDTO.class);
    }
}
