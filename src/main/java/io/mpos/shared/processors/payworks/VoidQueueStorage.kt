/*
 * Persists void queue entities, where adds and removals report failure through CommonResult and
 * listing returns the entities directly.
 */
package io.mpos.shared.processors.payworks

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult

interface VoidQueueStorage {
    suspend fun addOrUpdate(entity: VoidQueueEntity): CommonResult<Unit, MposError>

    suspend fun entities(): List<VoidQueueEntity>

    suspend fun remove(entity: VoidQueueEntity): CommonResult<Unit, MposError>
}
