/*
 * Forwards every SdkBackendApi call unchanged to one of two implementations, choosing per call
 * from the credentials' provider mode: UNKNOWN and MOCK go to mockApi, and every other mode goes
 * to backendApi. No state is kept, so calls with different credentials can reach different
 * targets. Results, exceptions and callbacks come straight from the chosen implementation.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

class RoutingBackendApi(
    private val backendApi: SdkBackendApi,
    private val mockApi: SdkBackendApi,
) : SdkBackendApi {

    /**
     * The when lists only UNKNOWN and MOCK, so any other value falls to the else branch and
     * reaches backendApi.
     */
    private fun selectApi(credentials: MerchantCredentials): SdkBackendApi {
        return when (credentials.providerMode) {
            ProviderMode.UNKNOWN, ProviderMode.MOCK -> mockApi
            else -> backendApi
        }
    }

    /**
     * The expression body returns whatever the chosen implementation returns, so the return type
     * follows SdkBackendApi's executeTransaction.
     */
    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest,
    ) = selectApi(credentials).executeTransaction(credentials, transactionId, executeTransaction)

    override suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest?,
    ) = selectApi(credentials).finalizeTransaction(credentials, transactionId, finalizeTransaction)

    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        selectApi(credentials).postMetrics(metrics, credentials)
    }

    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest,
    ) = selectApi(credentials).registerTransaction(credentials, readerInfo, registerTransaction)

    /**
     * callback and error are handed on as given; whether they run, and on which thread, depends on
     * the selected implementation.
     */
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit,
    ) {
        selectApi(credentials).syncFeatureToggles(credentials, callback, error)
    }

    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest?
    ) = selectApi(credentials).voidTransaction(credentials, transactionId, request)
}
