package io.mpos.core.common.obfuscated

import io.mpos.shared.provider.configuration.Configuration

/**
 * Load and save may yield null, while the default configuration is declared non-null.
 */
interface ProviderConfigurationStore {
    suspend fun loadConfiguration(): Configuration?
    suspend fun saveConfiguration(configuration: Configuration): Configuration?
    suspend fun loadDefaultConfiguration(): Configuration
}
