/*
 * Loads a single transaction by its identifier with a GET request. Both public methods go through
 * prepareRequest, which stores the identifier, endpoint and listener on the instance before
 * getJson runs. The accessory variant also stores the connected reader's serial number before
 * sending.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;

public final class GetTransactionService extends BaseHttpService {

    /**
     * The first placeholder takes the transaction identifier and the second the query string
     * formatted from requestContext, as in "transactions/T1?a=1".
     */
    private String endPointFormat = "transactions/%s?%s";
    private ReceiptParameters requestContext;

    public GetTransactionService(DeviceInformation deviceInformation,
                                 ProviderOptions providerOptions,
                                 HttpServiceWrapper connection,
                                 ReceiptParameters requestContext) {
        super(deviceInformation, providerOptions, connection);
        this.requestContext = requestContext;
    }

    public void getTransaction(String transactionIdentifier, HttpServiceListener httpServiceListener) {
        // The query string is formatted anew on each call, so it reflects requestContext as it
        // stands at call time.
        prepareRequest(transactionIdentifier,
                String.format(endPointFormat, transactionIdentifier, new QueryParametersFormatter().format(requestContext)),
                httpServiceListener);
        getJson(createServiceUrl(),
                BackendTransactionInBodyServicesResponseDTO.class);
    }

    public void getTransactionWithAccessory(String transactionIdentifier, String connectedAccessorySerialNumber, HttpServiceListener httpServiceListener) {
        prepareRequest(transactionIdentifier,
                String.format(endPointFormat, transactionIdentifier, new QueryParametersFormatter().format(requestContext)),
                httpServiceListener);
        // This is set after prepareRequest and before getJson, so the serial number is already on
        // the instance when the request is sent.
        this.connectedAccessorySerialNumber = connectedAccessorySerialNumber;
        getJson(createServiceUrl(),
                BackendTransactionInBodyServicesResponseDTO.class);
    }

    private void prepareRequest(String transactionIdentifier,
                                String endPoint,
                                HttpServiceListener httpServiceListener) {
        this.transactionIdentifier = transactionIdentifier;
        setEndPoint(endPoint);
        this.httpServiceListener = httpServiceListener;
    }
}
