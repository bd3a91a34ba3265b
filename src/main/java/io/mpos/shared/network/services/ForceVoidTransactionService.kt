/*
 * Sends a force-void request for one transaction to the backend and reports the resulting
 * transaction, or an error, through a callback listener. start first checks the status code
 * against a fixed allow list and fails at once, without any request, if the code is not listed.
 * Otherwise it installs a response listener on the single wrapped HTTP service, sets the endpoint
 * from the transaction id, then posts the status as the payload. The wrapped service and its
 * listener and endpoint are shared across calls, so each start call replaces what the previous one
 * set.
 */
package io.mpos.shared.network.services

import io.mpos.core.common.obfuscated.BaseHttpService
import io.mpos.core.common.obfuscated.HttpServiceListener
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.core.common.obfuscated.ServiceBase
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderOptions
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.network.dto.ForceVoidPayloadDTO
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionInBodyServicesResponseDTO
import io.mpos.transactions.TransactionStatusDetailsCodes

class ForceVoidTransactionService(
    providerOptions: ProviderOptions,
    deviceInformation: DeviceInformation,
    httpServiceWrapper: HttpServiceWrapper
) {

    private val dtoConversionHelper = DTOConversionHelper()

    companion object {
        private const val ENDPOINT_TEMPLATE = "transactions/%s/void"

        // Only these four status codes may be force voided; start rejects every other code.
        private val validStatusCodes = listOf(
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE,
            TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR,
            TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
        )
    }

    /**
     * Anonymous subclass that lets this class assign the response listener and post JSON to the
     * URL built by createServiceUrl.
     */
    private val internalService = object : BaseHttpService(
        deviceInformation,
        providerOptions,
        httpServiceWrapper
    ) {
        fun <T, Q> postRequest(payload: Q, response: Class<T>) {
            postJson(createServiceUrl(), payload, response)
        }

        fun <T> setHttpServiceListener(listener: HttpServiceListener<T>) {
            httpServiceListener = listener as HttpServiceListener<Any>
        }
    }

    private fun isTransactionStatusValid(status: TransactionStatusDetailsCodes): Boolean {
        return validStatusCodes.contains(status)
    }

    fun start(
        transactionId: String,
        status: TransactionStatusDetailsCodes,
        listener: ForceVoidTransactionSuccessFailureListener
    ) {
        val transactionStatusValid = isTransactionStatusValid(status)

        // Rejected codes end here as INTERNAL_INCONSISTENCY, so no listener is installed and
        // nothing is sent.
        if (transactionStatusValid.not()) {
            listener.onFailure(
                DefaultMposError(
                    ErrorType.INTERNAL_INCONSISTENCY,
                    "Transaction has an invalid status for void! Expected any of $validStatusCodes but got $status"
                )
            )
            return
        }

        internalService.setHttpServiceListener(
            object : HttpServiceListener<BackendTransactionInBodyServicesResponseDTO> {
                override fun onHTTPServiceSuccess(
                    service: ServiceBase,
                    response: BackendTransactionInBodyServicesResponseDTO
                ) {
                    // The response's data DTO is turned into a Transaction before the caller sees
                    // it.
                    val resultTransaction = dtoConversionHelper.createTransactionFromBackendTransactionDTO(response.data)
                    listener.onSuccess(resultTransaction)
                }

                override fun onHTTPServiceFailure(service: ServiceBase, error: MposError) {
                    listener.onFailure(error)
                }

            }
        )
        // Must come before postRequest; for id "abc" the endpoint becomes "transactions/abc/void".
        internalService.setEndPoint(String.format(ENDPOINT_TEMPLATE, transactionId))
        internalService.postRequest(
            ForceVoidPayloadDTO(
                reason = status
            ),
            BackendTransactionInBodyServicesResponseDTO::class.java
        )
    }
}
