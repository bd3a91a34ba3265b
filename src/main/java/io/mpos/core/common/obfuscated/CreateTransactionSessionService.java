/*
 * Creates a transaction session on the backend by POSTing a create-and-execute payload built from
 * a transaction and its account parameters. The endpoint is built on each call from the merchant
 * identifier and the query string formatted from the shared ReceiptParameters. Requests go out at
 * API version v2.2.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendCreateAndExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

public class CreateTransactionSessionService extends BaseHttpService {

    private DTOConversionHelper dtoConverter;
    private ReceiptParameters requestContext;

    public CreateTransactionSessionService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                                           HttpServiceWrapper connection, DTOConversionHelper dtoConversionHelper,
                                           ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, connection);
        dtoConverter = dtoConversionHelper;
        this.requestContext  = receiptParameters;
    }

    public void createTransactionSession(final Transaction transaction,
                                         final AccountParameters accountParameters,
                                         HttpServiceListener httpServiceListener) {
        // The listener is stored on the instance before the request is prepared, and a later call
        // on the same instance replaces the one stored by an earlier call.
        this.httpServiceListener = httpServiceListener;
        QueryParametersFormatter queryStringBuilder = new QueryParametersFormatter();
        // With merchant "M1" and formatted parameters "a=1", the endpoint becomes
        // "merchants/M1/transactionSessions?a=1".
        setEndPoint(String.format("merchants/%s/transactionSessions?%s",
                getMerchantIdentifier(),
                queryStringBuilder.format(requestContext)));

        // The cast requires a DefaultTransaction; any other Transaction implementation throws
        // ClassCastException here, before any request is made.
        BackendCreateAndExecuteTransactionPayloadDTO backendCreateAndExecuteTransactionPayloadDTO = dtoConverter
                .createCreateAndExecuteTransactionPayloadDTO((DefaultTransaction) transaction, accountParameters);
        postJson(createServiceUrl(), backendCreateAndExecuteTransactionPayloadDTO, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.2";
    }
}
