/*
 * Assembles the periodical update runner from the provider, the initial executor config and the
 * two plugins, and builds its own helpers inside the call. Unlike the sibling providers, this
 * method has no @Singleton mark, so each call creates a new ProcessTracker, accessory module and
 * thread pool.
 */
package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.core.common.obfuscated.PeriodicalUpdateRunnerImpl
import io.mpos.shared.TransactionPlugin
import io.mpos.shared.provider.DefaultProvider
import io.mpos.shared.provider.di.Initial
import io.mpos.shared.transactionprovider.DefaultAccessoryModule
import io.mpos.shared.transactionprovider.ProcessTracker
import io.mpos.shared.updatecheck.ExecutorConfig
import io.mpos.shared.updatecheck.PeriodicalUpdateRunner

import java.util.concurrent.Executors

class PeriodicalUpdateRunnerModule {

    internal fun periodicalUpdateRunner(
        defaultProvider: DefaultProvider,
        @Initial executorConfig: ExecutorConfig,
        accessoryUpdateTrackerPlugin: AccessoryUpdateTracker,
        transactionPlugin: TransactionPlugin
    ): PeriodicalUpdateRunner {
        val processTracker = ProcessTracker()
        val accessoryModule = DefaultAccessoryModule(defaultProvider, processTracker)
        // A scheduled pool with one core thread, so tasks scheduled through this executor run one
        // at a time.
        val executorService = Executors.newScheduledThreadPool(1)

        return PeriodicalUpdateRunnerImpl(
            defaultProvider,
            accessoryModule,
            executorService,
            executorConfig,
            transactionPlugin,
            accessoryUpdateTrackerPlugin
        )
    }
}
