/*
 * Uploads a batch of transactions to the merchant's transaction-batch endpoint with a PUT request.
 * The offline converter turns the batch identifier and the transaction list into one request DTO,
 * and the response is read as a BackendBatchSubmissionResponseDTO. No API version override exists
 * in this class, so the base class's version applies.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionRequestDTO;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendBatchSubmissionResponseDTO;
import io.mpos.transactions.Transaction;

import java.util.List;

public class SubmitBatchService extends BaseHttpService {

    private TransactionToOfflineTransactionDtoConverter offlineConverter;

    public SubmitBatchService(DeviceInformation deviceInformation, ProviderOptions providerOptions,
                              HttpServiceWrapper connection, TransactionToOfflineTransactionDtoConverter
                                      transactionToOfflineTransactionDtoConverter) {
        super(deviceInformation, providerOptions, connection);
        this.offlineConverter = transactionToOfflineTransactionDtoConverter;
    }

    public void submitBatch(String batchIdentifier, List<? extends Transaction> transactions, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        // The endpoint carries no query string, as in "merchants/M1/transactionBatches".
        setEndPoint(String.format("merchants/%s/transactionBatches", getMerchantIdentifier()));
        BackendBatchSubmissionRequestDTO backendBatchSubmissionRequestDTO = offlineConverter
                .createBatchSubmissionRequestDTO(batchIdentifier, transactions);
        // This is the only service in these files that sends its body with putJson; the others use
        // postJson.
        putJson(createServiceUrl(), backendBatchSubmissionRequestDTO, BackendBatchSubmissionResponseDTO.class);
    }


}
