/*
 * Gives access to the transaction, configuration and metrics stores.
 */
package io.mpos.core.common.obfuscated

interface StorageProvider {
    fun getTransactionStore() : TransactionStore
    fun getConfigurationStore(): ProviderConfigurationStore
    fun getMetricsStore(): BackendMetricsStore
}
