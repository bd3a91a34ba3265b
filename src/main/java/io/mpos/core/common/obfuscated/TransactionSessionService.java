/*
 * Loads one transaction session by identifier with a GET request and reports API version v2.1.
 * Before the request it records the connected accessory's serial number on the inherited field,
 * and the response is parsed as BackendTransactionServicesResponseDTO for the listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;

public final class TransactionSessionService extends BaseHttpService {

	public TransactionSessionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
	}

    public void getTransactionSession(String identifier, String connectedAccessorySerialNumber, final HttpServiceListener<BackendTransactionServicesResponseDTO> listener) {
		this.httpServiceListener = listener;
		// Stored on the instance, so the value from the latest call replaces any earlier one.
		this.connectedAccessorySerialNumber = connectedAccessorySerialNumber;

		// For example, identifier "s1" gives the endpoint transactionSessions/s1.
		setEndPoint(String.format("transactionSessions/%s", identifier));
		getJson(createServiceUrl(), BackendTransactionServicesResponseDTO.class);
	}

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
