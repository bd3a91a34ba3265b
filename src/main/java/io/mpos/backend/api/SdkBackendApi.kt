/*
 * Declares the backend calls made with merchant credentials: register a transaction, execute,
 * finalize or void it by id, post metrics and fetch startup feature toggles.
 */
package io.mpos.backend.api

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Each suspending call returns the backend's response wrapper (postMetrics returns Unit), or
 * throws.
 */
interface SdkBackendApi {
    suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest,
    ): ExecuteTransactionResponseWrapper

    /**
     * The finalize body is nullable, and the result reuses the execute response wrapper type.
     */
    suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest?,
    ): ExecuteTransactionResponseWrapper

    suspend fun postMetrics(
        metrics: BackendMetricsDTO,
        credentials: MerchantCredentials,
    )

    /**
     * Unlike the id-based calls, registration takes reader info and no transaction id.
     */
    suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest,
    ): RegisterTransactionResponseWrapper

    /**
     * Unlike the others, this call does not suspend; it hands the startup wrapper to callback, and
     * error gets no details.
     */
    fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit,
    )

    /**
     * The void body is nullable, like the finalize body.
     */
    suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest?,
    ): VoidTransactionResponseWrapper
}
