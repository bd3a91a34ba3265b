/*
 * Wires the void queue to SqliteVoidQueueStorage. voidQueueStorage builds that storage over the
 * database provider, and voidQueue pairs the storage with the force-void service factory in
 * DefaultVoidQueue. Both methods are marked @Singleton.
 */
package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.DefaultVoidQueue
import io.mpos.shared.network.services.ForceVoidTransactionServiceFactory
import io.mpos.shared.processors.payworks.SqliteVoidQueueStorage
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.processors.payworks.VoidQueueStorage
import io.mpos.shared.provider.MposDatabaseProvider

import javax.inject.Singleton

class VoidQueueModule {

    @Singleton
    fun voidQueue(
        serviceFactory: ForceVoidTransactionServiceFactory,
        storage: VoidQueueStorage
    ): VoidQueue = DefaultVoidQueue(serviceFactory, storage)

    @Singleton
    fun voidQueueStorage(mposDatabaseProvider: MposDatabaseProvider): VoidQueueStorage =
        SqliteVoidQueueStorage(mposDatabaseProvider)
}
