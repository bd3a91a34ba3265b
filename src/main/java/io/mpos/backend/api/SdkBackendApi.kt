package io.mpos.backend.api

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Each suspending call returns Unit, so a caller only sees it complete or throw.
 */
interface SdkBackendApi {
    suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest,
    )

    suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest,
    )

    suspend fun postMetrics(
        metrics: BackendMetricsDTO,
        credentials: MerchantCredentials,
    )

    suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest,
    )

    /**
     * This call is not suspending. Feature toggles arrive through callback, and error is given no
     * cause.
     */
    fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (List<String>) -> Unit,
        error: () -> Unit,
    )

    suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest,
    )
}
