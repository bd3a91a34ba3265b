/*
 * Declares the main coroutine scope provider and the event dispatcher as open platform bindings.
 * The dispatcher is given a dedicated single-thread executor under the EventDispatcherExecutor
 * qualifier.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.platform.EventDispatcher
import io.mpos.platform.MainScopeProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Singleton

@Module
open class EventDispatcherModule {

    @Singleton
    @Provides
    open fun provideCoroutineScopes(): MainScopeProvider {
        TODO("Provide native platform implementation")
    }

    @Provides
    open fun provideEventDispatcher(@EventDispatcherExecutor executorService: ExecutorService): EventDispatcher {
        TODO("Provide native platform implementation")
    }

    /**
     * This binding is unscoped, so each injection gets a new executor. Its one named thread runs
     * submitted tasks one at a time, in the order they were submitted.
     */
    @Provides
    @EventDispatcherExecutor
    open fun provideExecutor(): ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(
                runnable,
                "io.payworks.mpos-event.dispatcher"
            )
        }
}
