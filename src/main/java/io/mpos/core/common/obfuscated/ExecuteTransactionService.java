/*
 * Submits a payment for a transaction session to the backend. Both executePayment overloads build
 * the session's payment endpoint from the receipt query parameters fixed at construction. Each
 * converts the transaction into a payload DTO, with or without account parameters, and hands the
 * result to postPayment. postPayment stores the listener, sets the endpoint and posts the JSON.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionPayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionServicesResponseDTO;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.Transaction;
import io.mpos.transactions.account.AccountParameters;

public class ExecuteTransactionService extends BaseHttpService {

    private DTOConversionHelper conversionHelper;
    /**
     * Fixed at construction, so every payment endpoint from this instance carries the same query
     * string.
     */
    private ReceiptParameters queryParameters;
    private QueryParametersFormatter queryBuilder;

    /**
     * Common tail of both overloads: it stores the listener in the inherited field, then sets the
     * endpoint before building the URL and posting, and the endpoint passed in already contains
     * its query string.
     */
    private void postPayment(final HttpServiceListener<BackendTransactionServicesResponseDTO> listener, String endPoint, BackendExecuteTransactionPayloadDTO backendExecuteTransaction) {
		this.httpServiceListener = listener;

        setEndPoint(endPoint);

		postJson(createServiceUrl(), backendExecuteTransaction, BackendTransactionServicesResponseDTO.class);
	}

    public void executePayment(Transaction transaction, final HttpServiceListener<BackendTransactionServicesResponseDTO> listener) {
        // For example, session "s1" gives transactionSessions/s1/payment? followed by the
        // formatted receipt parameters.
        String endPoint = String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.format(queryParameters));
        // Passing null account parameters is the only thing that sets this overload apart from the
        // next one; the cast requires a DefaultTransaction.
        BackendExecuteTransactionPayloadDTO backendExecuteTransaction = conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, null);

        postPayment(listener, endPoint, backendExecuteTransaction);
    }

    public void executePayment(Transaction transaction, AccountParameters accountParameters, final HttpServiceListener<BackendTransactionServicesResponseDTO> listener) {
        String endPoint = String.format("transactionSessions/%s/payment?%s", transaction.getSessionIdentifier(), queryBuilder.format(queryParameters));
        // Account parameters go into the DTO here, and the endpoint is built exactly as in the
        // first overload.
        BackendExecuteTransactionPayloadDTO backendExecuteTransaction = conversionHelper.createExecuteTransactionDTO((DefaultTransaction) transaction, accountParameters);

        postPayment(listener, endPoint, backendExecuteTransaction);
    }


    public ExecuteTransactionService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, DTOConversionHelper conversionHelper, ReceiptParameters queryParameters) {

        super(deviceInformation, providerOptions, httpServiceWrapper);

        this.conversionHelper = conversionHelper;
        this.queryParameters = queryParameters;
        // A single formatter is created per instance and reused by both overloads.
        this.queryBuilder = new QueryParametersFormatter();
    }

}
