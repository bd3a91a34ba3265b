/*
 * Keeps a persistent queue of transactions to force-void and sends each void to the backend with
 * retries. Entities are loaded from storage at start, kept in an in-memory state flow and joined
 * with provider options by merchant ID, so an entity is processed only once options for its
 * merchant are known. Each joined item goes through sendVoidWithRetry, up to four at a time. A
 * DONE outcome deletes the entity from storage and from the flow; a SKIP outcome leaves it in
 * both.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featureScope
import io.mpos.logger.logDebug
import io.mpos.logger.logInfo
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.network.services.sendForceVoid
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.processors.payworks.VoidQueueEntity
import io.mpos.shared.processors.payworks.VoidQueueStorage
import io.mpos.shared.util.distinct
import io.mpos.shared.util.distinctBy
import io.mpos.shared.util.retryWhile
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

private typealias VoidQueueEntityList = List<VoidQueueEntity>

internal class DefaultVoidQueue(
    private val serviceFactory: ForceVoidTransactionServiceFactory,
    private val storage: VoidQueueStorage,
    coroutineScope: CoroutineScope = featureScope + CoroutineName("VoidQueue"),
) : VoidQueue {
    // Keyed by merchantIdentifier; a later options object for the same merchant replaces the
    // earlier one.
    private val providerOptionsFlow = MutableStateFlow(emptyMap<String, ProviderOptions>())
    // In-memory mirror of storage: seeded in init, grown by scheduleVoid after a successful write,
    // shrunk when a void finishes as DONE.
    private val voidEntitiesFlow = MutableStateFlow(emptyList<VoidQueueEntity>())

    init {
        coroutineScope.launch {
            // Loads the entities already in storage before the pipeline starts, so they are
            // matched along with newly scheduled ones.
            voidEntitiesFlow.update { storage.entities() }
            providerOptionsFlow
                .distinct()
                .flatMapLatest { map -> voidEntitiesFlow.map { mapEntitiesToItems(it, map) } }
                .flatMapLatest { it.asFlow() }
                .distinctBy { it.entity.transactionId to it.providerOptions.merchantSecretKey }
                .flatMapMerge(concurrency = 4) { item ->
                    suspend {
                        // Storage removal comes before the flow update, and the removal result is
                        // only logged, so the entity leaves the flow whatever storage reports.
                        when (sendVoidWithRetry(item.entity, item.providerOptions)) {
                            SendOutcome.DONE -> {
                                logDebug("VoidQueue", "Removing Transaction from Storage: ${storage.remove(item.entity)}")
                                voidEntitiesFlow.update { it - item.entity }
                            }
                            SendOutcome.SKIP -> Unit
                        }
                    }.asFlow()
                }
                .collect()
        }
    }

    // Wait before a given attempt, in milliseconds; for example attempt 3 waits 5000 ms, and
    // attempt 8 or any later one waits 120000 ms.
    private fun delayForAttempt(attempt: Int): Long =
        when (attempt) {
            0 -> 0
            1 -> 1.seconds.inWholeMilliseconds
            2 -> 2.seconds.inWholeMilliseconds
            3 -> 5.seconds.inWholeMilliseconds
            4 -> 10.seconds.inWholeMilliseconds
            5 -> 20.seconds.inWholeMilliseconds
            6 -> 30.seconds.inWholeMilliseconds
            7 -> 1.minutes.inWholeMilliseconds
            else -> 2.minutes.inWholeMilliseconds
        }

    private suspend fun sendVoidWithRetry(
        entity: VoidQueueEntity,
        options: ProviderOptions
    ): SendOutcome {
        logDebug("VoidQueue", "sendVoidWithRetry(): $entity")
        val service = serviceFactory.create(options)

        // The void reason selects the status details code sent with the force void.
        val codes =
            when (entity.reason) {
                VoidQueue.VoidReason.INCONCLUSIVE_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
                VoidQueue.VoidReason.ERROR_STATUS -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_ERROR
                VoidQueue.VoidReason.LOGOUT -> TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_LOGOUT
                VoidQueue.VoidReason.MERCHANT_ABORTED -> TransactionStatusDetailsCodes.ABORTED_MERCHANT_MANUALLY_REVERTED
            }
        // Errors accepted by errorIndicatesThatBackendMightNotReceiveVoid lead to another attempt,
        // and the block receives the attempt number.
        val result = retryWhile({ errorIndicatesThatBackendMightNotReceiveVoid(it) }) {
            // The first attempt (0) is sent at once; attempt 2, for example, first waits 2000 ms.
            if (it > 0) {
                val delay = delayForAttempt(it)
                logInfo("VoidQueue", "Retrying after $delay ms")
                delay(delay)
            }
            service.sendForceVoid(entity.transactionId, codes).also {
                when (it) {
                    is CommonResult.Success -> logInfo("VoidQueue", "Successfully voided transaction: ${entity.transactionId}")
                    is CommonResult.Error -> logInfo("VoidQueue", "Error while trying to void: ${it.error}")
                }
            }
        }
        // Only an authentication failure yields SKIP; success and every other final error count as
        // DONE, which removes the entity from the queue.
        return if (result is CommonResult.Error && result.error.errorType == ErrorType.SERVER_AUTHENTICATION_FAILED) {
            logInfo("VoidQueue", "Skipping transaction because of failed authentication: ${entity.transactionId}")
            SendOutcome.SKIP
        } else {
            logInfo("VoidQueue", "Stop retrying for transaction: ${entity.transactionId}")
            SendOutcome.DONE
        }
    }

    // For example, with options for merchant A only, entities of merchants A and B produce a
    // single item for A.
    private fun mapEntitiesToItems(
        list: VoidQueueEntityList,
        map: Map<String, ProviderOptions>
    ) = list.mapNotNull { entity ->
        map[entity.merchantId]?.let { QueueItem(entity, it) }
    }

    override fun addProviderOptions(providerOptions: ProviderOptions) {
        // Updating the map restarts the pipeline, which picks up waiting entities for this
        // merchant.
        providerOptionsFlow.update {
            it + mapOf(providerOptions.merchantIdentifier to providerOptions)
        }
    }

    override suspend fun scheduleVoid(
        transactionId: String,
        voidReason: VoidQueue.VoidReason,
        providerOptions: ProviderOptions
    ): Boolean {
        logDebug("VoidQueue", "schedule($transactionId, $voidReason, $providerOptions)")
        // Registers the options first so the new entity can be matched as soon as it reaches the
        // flow.
        addProviderOptions(providerOptions)
        val entry =
            VoidQueueEntity(
                transactionId = transactionId,
                merchantId = providerOptions.merchantIdentifier,
                reason = voidReason,
                startTimestamp = System.currentTimeMillis(),
                providerMode = providerOptions.providerMode
            )

        // Returns false if storage rejects the entry, and only an entry that storage accepted is
        // added to the flow.
        return when (val result = storage.addOrUpdate(entry)) {
            is CommonResult.Success -> true
            is CommonResult.Error -> false
        }.also { result ->
            if (result) {
                voidEntitiesFlow.update { it + entry }
            }
        }
    }

    private enum class SendOutcome {
        SKIP,
        DONE
    }

    private data class QueueItem(
        val entity: VoidQueueEntity,
        val providerOptions: ProviderOptions
    )

    // Timeout, unavailability, pinning, invalid-response and generic server errors are the only
    // ones retried.
    private fun errorIndicatesThatBackendMightNotReceiveVoid(it: MposError) =
        when (it.errorType) {
            ErrorType.SERVER_TIMEOUT,
            ErrorType.SERVER_UNAVAILABLE,
            ErrorType.SERVER_GATEWAY_UNAVAILABLE,
            ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED,
            ErrorType.SERVER_INVALID_RESPONSE,
            ErrorType.SERVER_ERROR -> true
            else -> false // other errors are not retried
        }

    companion object
}
