/*
 * Stores void queue entries in the database supplied by MposDatabaseProvider, running each
 * operation on the injected dispatcher, which defaults to IO. Rows carry the reason and provider
 * mode as enum names, which are read back with valueOf. Add and remove catch exceptions, log them
 * and return VoidQueueStorageError, while listing lets exceptions propagate.
 */
package io.mpos.shared.processors.payworks

import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.persistence.VoidQueueEntries
import io.mpos.persistence.VoidQueueEntriesQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.MposDatabaseProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SqliteVoidQueueStorage(
        private val databaseProvider: MposDatabaseProvider,
        private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : VoidQueueStorage {

    companion object {
        private const val TAG = "SqliteVoidQueueRepository"
    }

    /**
     * Fetched on each call rather than cached, so it uses whatever database the provider returns
     * at that moment.
     */
    private fun queries(): VoidQueueEntriesQueries =
            databaseProvider.database.voidQueueEntriesQueries

    private fun entries(): List<VoidQueueEntries> =
            queries()
                    .selectAll()
                    .executeAsList()

    override suspend fun addOrUpdate(entity: VoidQueueEntity): CommonResult<Unit, MposError> =
            withContext(dispatcher) {
                try {
                    // Enums are saved by name, so renaming a VoidReason or ProviderMode constant
                    // makes rows already saved unreadable.
                    queries().addOrUpdate(entity.transactionId,
                            entity.merchantId, entity.reason.name, entity.startTimestamp, entity.providerMode.name)
                    CommonResult.Success(Unit)
                } catch (e: Exception) {
                    logError(TAG, "Can't add or update entity: $entity", e)
                    CommonResult.Error(VoidQueueStorageError)
                }
            }

    override suspend fun entities(): List<VoidQueueEntity> =
            withContext(dispatcher) {
                entries()
                        .map {
                            // valueOf throws IllegalArgumentException on an unknown stored name,
                            // and nothing here catches it, so one bad row fails the whole listing.
                            VoidQueueEntity(it.transactionId, it.merchantId,
                                    VoidQueue.VoidReason.valueOf(it.voidReason),
                                    it.voidStart, ProviderMode.valueOf(it.provider))
                        }
            }

    override suspend fun remove(entity: VoidQueueEntity): CommonResult<Unit, MposError> =
            withContext(dispatcher) {
                try {
                    // Only transactionId is matched, so any entity with the same id removes that
                    // row.
                    queries().delete(entity.transactionId)
                    CommonResult.Success(Unit)
                } catch (e: Exception) {
                    logError(TAG, "Can't remove entity: $entity", e)
                    CommonResult.Error(VoidQueueStorageError)
                }
            }
}
