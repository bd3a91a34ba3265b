/*
 * Refunds an earlier transaction by POSTing a refund payload to that transaction's refunds
 * endpoint. The API version is not fixed: each refundTransaction call stores the version it is
 * given. getApiVersion returns whatever the most recent call stored, and it returns null before
 * the first call.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.transactions.parameters.TransactionParameters;

public class RefundService extends BaseHttpService {

    private ReceiptParameters requestContext;
    private String apiVersion;

    public RefundService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper
            connection, ReceiptParameters requestContext) {
        super(deviceInformation, providerOptions, connection);

        this.requestContext = requestContext;
    }

    public void refundTransaction(TransactionParameters transactionParameters, String apiVersion, HttpServiceListener listener) {
        this.httpServiceListener = listener;
        this.apiVersion = apiVersion;
        BackendRefundTransactionPayloadDTO backendRefundTransactionPayloadDTO = new BackendRefundTransactionPayloadDTO();
        QueryParametersFormatter queryStringBuilder = new QueryParametersFormatter();
        // The path uses the referenced transaction's identifier, as in
        // "transactions/T1/refunds?a=1".
        setEndPoint("transactions/" + transactionParameters.getReferencedTransactionIdentifier()
                + "/refunds?" + queryStringBuilder.format(requestContext));

        // Amount and currency are sent only as a pair. If either one is null, neither is written
        // and the payload carries no amount.
        if (transactionParameters.getAmount() != null && transactionParameters.getCurrency() != null) {
            // toPlainString writes the amount without an exponent, so a value held as 1.5E+1 is
            // sent as "15".
            backendRefundTransactionPayloadDTO.setAmount(transactionParameters.getAmount().toPlainString());
            backendRefundTransactionPayloadDTO.setCurrency(new CurrencyWrapper(transactionParameters.getCurrency()).getIsoCode());
        }

        // The custom identifier and the subject are each copied only when present.
        if (transactionParameters.getCustomIdentifier() != null) {
            backendRefundTransactionPayloadDTO.setCustomIdentifier(transactionParameters.getCustomIdentifier());
        }

        if (transactionParameters.getSubject() != null) {
            backendRefundTransactionPayloadDTO.setSubject(transactionParameters.getSubject());
        }

        postJson(createServiceUrl(), backendRefundTransactionPayloadDTO, BackendTransactionInBodyServicesResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return apiVersion;
    }
}
