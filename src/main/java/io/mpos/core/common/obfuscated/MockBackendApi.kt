/*
 * Stands in for the backend without any network: each suspend call returns a freshly constructed
 * default response wrapper at once, metrics are dropped, and feature-toggle sync reports success
 * synchronously.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionResponseWrapper
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.RegisterTransactionResponseWrapper
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.backend.api.VoidTransactionResponseWrapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

class MockBackendApi : SdkBackendApi {

    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest
    ): ExecuteTransactionResponseWrapper {
        // Ignores the credentials, session id and request, so every caller gets the same
        // default-constructed wrapper.
        return ExecuteTransactionResponseWrapper()
    }

    override suspend  fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest?
    ): ExecuteTransactionResponseWrapper {
        return ExecuteTransactionResponseWrapper()
    }

    /**
     * Accepts and discards the metrics, returning without suspending or failing.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
    }

    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest
    ): RegisterTransactionResponseWrapper {
        // As with the other suspend calls, no request is sent, so nothing can fail here.
        return RegisterTransactionResponseWrapper()
    }

    /**
     * Invokes callback on the calling thread before returning, with a default wrapper; the error
     * lambda is never called.
     */
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        callback.invoke(SdkStartupResponseWrapper())
    }

    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest?
    ): VoidTransactionResponseWrapper {
        return VoidTransactionResponseWrapper()
    }
}
