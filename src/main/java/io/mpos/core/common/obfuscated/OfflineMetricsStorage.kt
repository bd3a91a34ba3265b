/*
 * Persists backend metrics DTOs as JSON rows scoped to one merchant, and reads or removes them a
 * page at a time. Each public method wraps its query in executeQuery, which runs it on the
 * injected dispatcher and turns the outcome into a CommonResult. A value becomes Success, null
 * becomes a not-found error, and a thrown exception is logged and becomes an error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.errors.ErrorType
import io.mpos.logger.logError
import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers

class OfflineMetricsStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineMetricsQueries,
    private val jsonFormat: Json = backendObjectMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val providerMode: ProviderMode,
) : BackendMetricsStore {
    override suspend fun fetchMetrics(
        timestamp: Int,
        limit: Int,
    ) = executeQuery {
        // The timestamp argument is passed to select as the row offset. Each row's JSON is
        // decoded, so one malformed row throws and fails the whole call.
        val items =
            databaseQueries.select(
                merchantId = merchantId,
                limit = limit.toLong(),
                offset = timestamp.toLong(),
            ) { _, metricsJson ->
                jsonFormat.decodeFromString<BackendMetricsDTO>(metricsJson)
            }.executeAsList()
        // An empty page becomes null, so executeQuery reports the not-found error instead of
        // Success with an empty list.
        items.takeUnless { it.isEmpty() }
    }

    /**
     * Removes the same page of rows that fetchMetrics would return. The trailing if evaluates to
     * Unit, so an empty page still succeeds.
     */
    override suspend fun fetchMetricsSummary(
        timestamp: Int,
        limit: Int,
    ) = executeQuery {
        val metricIds =
            databaseQueries.select(
                merchantId = merchantId,
                limit = limit.toLong(),
                offset = timestamp.toLong(),
            ) { id, _ -> id }.executeAsList()

        if (metricIds.isNotEmpty()) {
            databaseQueries.delete(metricIds)
        }
    }

    /**
     * The provider column records the ProviderMode name alongside the encoded DTO.
     */
    override suspend fun sendMetrics(metricsDto: BackendMetricsDTO) =
        executeQuery {
            databaseQueries.insert(
                merchantId = merchantId,
                metricsJson = jsonFormat.encodeToString(metricsDto),
                provider = providerMode.name,
            )
        }

    // A null result from the block is reported as an error
    private suspend fun <T> executeQuery(block: () -> T?): CommonResult<T, MposError> =
        withContext(dispatcher) {
            try {
                block()?.let {
                    CommonResult.Success(it)
                } ?: CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
            } catch (ex: Exception) {
                logError("SqliteOfflineMetricsStorage", "Can't execute query", ex)
                CommonResult.Error(DefaultMposError(ex))
            }
        }
}
