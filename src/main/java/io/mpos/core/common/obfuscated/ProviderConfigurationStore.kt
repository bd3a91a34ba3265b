/*
 * Declares suspend operations to load, save and delete a provider Configuration. None of the
 * operations takes a key or identifier.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration

/**
 * Every call reports its outcome as a CommonResult.
 */
interface ProviderConfigurationStore {
    suspend fun loadConfiguration(): CommonResult<Configuration, MposError>
    suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError>
    suspend fun deleteConfiguration(): CommonResult<Unit, MposError>
}
