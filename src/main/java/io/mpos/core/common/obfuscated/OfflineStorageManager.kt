/*
 * Implements LegacyOfflineStorageManager by wrapping the transaction, configuration and metrics
 * stores of one StorageProvider in their adapters.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.storage.LegacyOfflineStorageManager

internal class OfflineStorageManager(
    delegate: StorageProvider
) : LegacyOfflineStorageManager {

    /**
     * Each adapter is created once, when the manager is constructed, from the store the delegate
     * returns at that moment.
     */
    override val transactionStorage: LegacyTransactionStorageAdapter =
        LegacyTransactionStorageAdapter(delegate.getTransactionStore())

    override val configurationStorage: OfflineConfigurationStorageAdapter =
        OfflineConfigurationStorageAdapter(delegate.getConfigurationStore())

    override val metricsStorage: OfflineMetricsStorageAdapter =
        OfflineMetricsStorageAdapter(delegate.getMetricsStore())

    override fun reset() {
    }

}
