/*
 * Groups the metrics, configuration and transaction stores used offline behind one interface,
 * together with a reset whose effect is left to implementations.
 */
package io.mpos.shared.storage

import io.mpos.core.common.obfuscated.ConfigurationStorage
import io.mpos.core.common.obfuscated.LegacyTransactionStorage
import io.mpos.core.common.obfuscated.MetricsStorage

interface LegacyOfflineStorageManager {

    val metricsStorage: MetricsStorage

    val configurationStorage: ConfigurationStorage

    val transactionStorage: LegacyTransactionStorage

    fun reset()

}
