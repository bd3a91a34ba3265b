/*
 * Asks the backend for DCC data for a transaction session. lookupDcc installs a listener that
 * forwards to the caller's listener and points the endpoint at the session's dcc path. It then
 * converts the transaction into a request DTO and posts it as JSON. The result or error comes back
 * through the forwarding listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendDccRequestDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;

public class DccLookupService extends BaseHttpService {

    private DTOConversionHelper conversionHelper;

    public DccLookupService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, DTOConversionHelper conversionHelper) {

        super(deviceInformation, providerOptions, httpServiceWrapper);

        this.conversionHelper = conversionHelper;

    }

    public void lookupDcc(Transaction transaction, final HttpServiceListener<BackendTransactionServicesResponseDTO> listener) {

        // Forwards success and failure unchanged to the caller's listener; this assignment
        // replaces any listener left by an earlier call on the same instance.
        this.httpServiceListener = new HttpServiceListener<BackendTransactionServicesResponseDTO>() {
            @Override
            public void onHTTPServiceSuccess(ServiceBase service, BackendTransactionServicesResponseDTO result) {
                listener.onHTTPServiceSuccess(service, result);
            }

            @Override
            public void onHTTPServiceFailure(ServiceBase service, MposError error) {
                listener.onHTTPServiceFailure(service, error);
            }
        };

        // For example, session identifier "abc" gives the endpoint transactionSessions/abc/dcc.
        setEndPoint(String.format("transactionSessions/%s/dcc", transaction.getSessionIdentifier()));
        // The cast requires a DefaultTransaction; any other Transaction implementation makes this
        // line throw ClassCastException before anything is posted.
        BackendDccRequestDTO backendDccRequest = conversionHelper.createDccLookupDTO((DefaultTransaction)transaction);

        postJson(createServiceUrl(), backendDccRequest, BackendTransactionServicesResponseDTO.class);
    }
}
