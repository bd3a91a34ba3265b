/*
 * Asks the backend to send a transaction's receipt to a recipient by POSTing a payload that wraps
 * the recipient. The endpoint and the payload are both built once in the constructor, so
 * sendReceipt only stores the listener and posts.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.processors.payworks.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSendReceiptServicePayloadDTO;

public class SendReceiptService extends BaseHttpService{

    String transactionIdentifier;
    String receiptRecipient;

    BackendSendReceiptServicePayloadDTO payload;

    private String buildEndPoint(ReceiptParameters receiptParameters) {
        String locale = LocalizationServer.getInApiFormat(receiptParameters.getLocale());
        String queryString = new QueryParametersFormatter().format(receiptParameters);
        // The locale segment comes from the ReceiptParameters locale in API format, giving a path
        // such as "transactions/T1/receipts/<locale>?a=1".
        return "transactions/" + transactionIdentifier + "/receipts/" + locale + "?" + queryString;
    }

    public void sendReceipt(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), payload, BackendBasicStatusResponseDTO.class);
    }

    public SendReceiptService(DeviceInformation deviceInformation,
                              ProviderOptions providerOptions,
                              HttpServiceWrapper connection,
                              String transactionIdentifier,
                              String receiptRecipient,
                              ReceiptParameters receiptParameters) {
        super(deviceInformation, providerOptions, connection);
        // transactionIdentifier must be assigned before buildEndPoint runs two lines below,
        // because buildEndPoint reads this field; reversing the order would put "null" into the
        // path.
        this.transactionIdentifier = transactionIdentifier;
        this.receiptRecipient = receiptRecipient;
        this.endPoint = buildEndPoint(receiptParameters);
        this.payload = new BackendSendReceiptServicePayloadDTO(receiptRecipient);
    }
}
