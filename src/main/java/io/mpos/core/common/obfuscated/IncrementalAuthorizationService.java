/*
 * Posts an incremental authorization for an existing transaction. incrementAuthorization installs
 * a forwarding listener and builds the endpoint from the referenced transaction identifier plus
 * the receipt query parameters. It converts the transaction parameters into an incremental
 * authorization payload and posts it. The response is parsed as
 * BackendTransactionInBodyServicesResponseDTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendIncrementalAuthorizationTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

public class IncrementalAuthorizationService extends BaseHttpService {

    private DTOConversionHelper conversionHelper;
    private ReceiptParameters queryParameters;

	public IncrementalAuthorizationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {

		super(deviceInformation, providerOptions, httpServiceWrapper);

        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
	}

	public void incrementAuthorization(TransactionParameters transactionParameters, final HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> listener) {
		// Replaces any listener left by an earlier call on this instance.
		this.httpServiceListener = wrapListener(listener);

        QueryParametersFormatter queryStringBuilder = new QueryParametersFormatter();

		// The endpoint is keyed by the referenced transaction identifier rather than a session;
		// for example, "t9" gives transactions/t9/increments? followed by the formatted
		// parameters.
		setEndPoint(String.format("transactions/%s/increments?%s",
                transactionParameters.getReferencedTransactionIdentifier(), queryStringBuilder.format(queryParameters)));

        // The payload comes only from the transaction parameters; no Transaction object is
        // involved in this request.
        BackendIncrementalAuthorizationTransactionPayloadDTO backendIncrementalAuthorizationTransactionPayloadDTO = conversionHelper.createIncrementalAuthorizationTransactionPayloadDTOFromTransactionParameters(transactionParameters);
        postJson(createServiceUrl(), backendIncrementalAuthorizationTransactionPayloadDTO, BackendTransactionInBodyServicesResponseDTO.class);
	}

	/**
	 * Returns a listener that passes both outcomes on unchanged to the captured listener, so the
	 * caller receives every result of the request.
	 */
	private HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> wrapListener(final HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> listener) {
		return new HttpServiceListener<BackendTransactionInBodyServicesResponseDTO>() {

			@Override
			public void onHTTPServiceSuccess(ServiceBase service, BackendTransactionInBodyServicesResponseDTO result) {
				listener.onHTTPServiceSuccess(service, result);
			}

			@Override
			public void onHTTPServiceFailure(ServiceBase service, MposError error) {
                listener.onHTTPServiceFailure(service, error);
			}

		};
	}

}
