/*
 * Adapts a ProviderConfigurationStore to the callback-based ConfigurationStorage interface. Each
 * method runs its store call inside launchAndCallListenerOnCompletion on the given scope, with the
 * caller's listener, and the block yields a CommonResult. Errors pass through unchanged. The
 * default scope is built on Dispatchers.Unconfined.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.provider.configuration.Configuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * ConfigurationStorageAdapter for Offline mode
 */
internal class OfflineConfigurationStorageAdapter(
    private val storage: ProviderConfigurationStore,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : ConfigurationStorage {
    override fun loadConfiguration(listener: OperationCallback<Configuration>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            storage.loadConfiguration()
        }
    }

    override fun saveConfiguration(configuration: Configuration, listener: OperationCallback<Void>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            when (val res = storage.saveConfiguration(configuration)) {
                is CommonResult.Success -> {
                    res.value
                    // The listener is typed Void, so a successful save or delete reports
                    // Success(null), and the store's own success value is not forwarded.
                    CommonResult.Success(null)
                }

                is CommonResult.Error -> res
            }
        }
    }

    override fun deleteConfiguration(listener: OperationCallback<Void>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            when (val res = storage.deleteConfiguration()) {
                is CommonResult.Success -> {
                    res.value
                    CommonResult.Success(null)
                }

                is CommonResult.Error -> res
            }
        }
    }

}
