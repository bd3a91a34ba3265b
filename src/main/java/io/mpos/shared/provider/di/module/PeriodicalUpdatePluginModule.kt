/*
 * Builds a fresh AccessoryUpdateTracker and a fresh TransactionPlugin, the two plugins the
 * periodical update runner receives, each from a method marked @Singleton.
 */
package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.AccessoryUpdateTracker
import io.mpos.shared.TransactionPlugin

import javax.inject.Singleton

class PeriodicalUpdatePluginModule{
    @Singleton
    internal fun accessoryUpdateTrackerPlugin(): AccessoryUpdateTracker {
        return AccessoryUpdateTracker()
    }

    @Singleton
    fun transactionPlugin(): TransactionPlugin {
        return TransactionPlugin()
    }
}
