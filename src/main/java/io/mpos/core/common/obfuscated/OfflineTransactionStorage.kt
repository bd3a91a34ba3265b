/*
 * Stores offline transactions as JSON rows keyed by transaction identifier and merchant id,
 * converting between Transaction objects and LocalOfflineTransactionDTO on the way in and out.
 * Writes pass through encodeTransaction, and reads go through JSON decoding and
 * dtoToTransactionConverter. Every public method runs its query inside executeQuery on the
 * injected dispatcher. There a null block result becomes a not-found error, and any thrown
 * exception is logged and returned as an error.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.offline.dto.LocalOfflineTransactionDTO
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.errors.ErrorType
import io.mpos.logger.logError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers

class OfflineTransactionStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineTransactionsQueries,
    private val transactionToDtoConverter: TransactionToOfflineTransactionDtoConverter,
    private val dtoToTransactionConverter: OfflineTransactionDtoToTransactionConverter,
    private val jsonFormat: Json = backendObjectMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val providerMode: ProviderMode,
) : TransactionStore {
    /**
     * Only an existing row is rewritten. If selectById finds nothing, the let is skipped, the
     * block returns null, and the caller receives the not-found error.
     */
    override suspend fun updateTransaction(transaction: Transaction) =
        executeQuery {
            val id = transaction.identifier
            databaseQueries.selectById(id, merchantId)
                .executeAsOneOrNull()
                ?.let {
                    val transactionJson = encodeTransaction(transaction)
                    databaseQueries.update(transactionJson, merchantId, id)
                }
        }

    /**
     * The timestamp is passed as the offset of the select, so this removes one page of up to limit
     * rows. An empty page leaves the table untouched and still returns Success, because the
     * trailing if evaluates to Unit.
     */
    override suspend fun deleteTransactions(
        timestamp: Int,
        limit: Int,
    ) = executeQuery {
        val transactionIds =
            databaseQueries.select(merchantId, limit.toLong(), timestamp.toLong()) { id, _ ->
                id
            }.executeAsList()

        if (transactionIds.isNotEmpty()) {
            databaseQueries.delete(transactionIds)
        }
    }

    /**
     * Each row is decoded and converted with includeDetails, so one malformed row throws and fails
     * the whole call. An empty page is mapped to null and so to the not-found error.
     */
    override suspend fun fetchTransactionsFiltered(
        timestamp: Int,
        limit: Int,
        includeDetails: Boolean,
    ) = executeQuery {
        databaseQueries.select(merchantId, limit.toLong(), timestamp.toLong()) { _, transactionsJson ->
            transactionsJson
        }.executeAsList().map {
            jsonFormat.decodeFromString<LocalOfflineTransactionDTO>(it)
                .let { dtoToTransactionConverter.createTransaction(it, includeDetails) }
        }.takeUnless { it.isEmpty() }
    }

    override suspend fun deleteAllTransactions() =
        executeQuery {
            databaseQueries.deleteAll(merchantId)
        }

    override suspend fun saveTransaction(transaction: Transaction) =
        executeQuery {
            val transactionJson = encodeTransaction(transaction)

            // The row is keyed by the transaction identifier, which updateTransaction and
            // findTransactionsByReference look up later.
            databaseQueries.insert(
                transactionId = transaction.identifier,
                merchantId = merchantId,
                transactionJson = transactionJson,
                provider = providerMode.name,
            )
        }

    /**
     * The reference is looked up as the row's transaction identifier, so only transactions saved
     * under that identifier are found. A missing row gives the not-found error.
     */
    override suspend fun findTransactionsByReference(
        reference: String,
        includeDetails: Boolean,
    ) = executeQuery {
        databaseQueries.selectById(reference, merchantId)
            .executeAsOneOrNull()
            ?.let {
                jsonFormat.decodeFromString<LocalOfflineTransactionDTO>(it)
                    .let { dtoToTransactionConverter.createTransaction(it, includeDetails) }
            }
    }

    private fun encodeTransaction(transaction: Transaction): String {
        // The cast requires a DefaultTransaction. Any other Transaction throws ClassCastException,
        // which executeQuery catches and returns as an error.
        val transactionDto = transactionToDtoConverter.createLocalOfflineTransactionDTO(transaction as DefaultTransaction)
        return jsonFormat.encodeToString(transactionDto)
    }

    // A null result from the block is reported as an error
    private suspend fun <T> executeQuery(block: () -> T?): CommonResult<T, MposError> =
        withContext(dispatcher) {
            // Exceptions from decoding, conversion, casting or the database all end in the catch
            // below.
            try {
                block()?.let {
                    CommonResult.Success(it)
                } ?: CommonResult.Error(DefaultMposError(ErrorType.TRANSACTION_REFERENCE_NOT_FOUND))
            } catch (ex: Exception) {
                logError("SqliteOfflineTransactionStorage", "Can't execute query", ex)
                CommonResult.Error(DefaultMposError(ex))
            }
        }
}
