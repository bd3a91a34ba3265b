/*
 * Binds Executor, once per provider scope, to the Bolts library's shared static background
 * executor.
 */
package io.mpos.shared.provider.di.module

import bolts.Task
import dagger.Module
import dagger.Provides
import io.mpos.shared.provider.di.ProviderScope
import java.util.concurrent.Executor

@Module
open class ExecutorsModule {
    @ProviderScope
    @Provides
    open fun provideExecutorService(): Executor {
        return Task.BACKGROUND_EXECUTOR
    }
}
