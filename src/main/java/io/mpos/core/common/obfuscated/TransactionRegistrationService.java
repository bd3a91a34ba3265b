/*
 * Registers a new transaction session for a card reader by POSTing a registration payload to the
 * merchant's transactionSessions endpoint. registerTransaction stores the accessory and its serial
 * number on the instance. The overridden getHeaderFields then reads that stored accessory to add a
 * Reader-Agent header to the base headers.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionRegistrationPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.transactions.parameters.TransactionParameters;

import java.util.Map;

public class TransactionRegistrationService extends BaseHttpService {

    private DTOConversionHelper dtoConverter;
    private ProviderMode providerMode;
    private AccessoryDetails accessory;

    public TransactionRegistrationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper connection, DTOConversionHelper dtoConversionHelper) {
        super(deviceInformation, providerOptions, connection);
        this.dtoConverter = dtoConversionHelper;
        // The provider mode is read once here and reused for every registration made by this
        // instance.
        this.providerMode = providerOptions.getProviderMode();
    }

    public void registerTransaction(TransactionParameters transactionParameters, AccessoryDetails accessoryDetails, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // accessoryDetails must be non-null, because its serial number is read on the next line.
        this.accessory = accessoryDetails;
        connectedAccessorySerialNumber = accessoryDetails.getSerialNumber();
        // Unlike CreateTransactionSessionService, which posts to the same path, this endpoint
        // carries no query string.
        setEndPoint(String.format("merchants/%s/transactionSessions", getMerchantIdentifier()));
        BackendTransactionRegistrationDTO transactionRegistrationDTO = dtoConverter.createTransactionRegistrationDTOFromTransactionParameters(providerMode, transactionParameters, accessoryDetails);
        // The converter's registration DTO is wrapped in a payload object before posting.
        BackendTransactionRegistrationPayloadDTO backendTransactionRegistrationPayloadDTO = new
                BackendTransactionRegistrationPayloadDTO(transactionRegistrationDTO);
        postJson(createServiceUrl(), backendTransactionRegistrationPayloadDTO, BackendTransactionServicesResponseDTO.class);
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> headerFields = super.getHeaderFields();
        // The header value is whatever AccessoryDetailsFormatter produces for the accessory stored
        // by the latest registerTransaction call.
        headerFields.put("Reader-Agent", AccessoryDetailsFormatter.INSTANCE.format(accessory));
        return headerFields;
    }
}
