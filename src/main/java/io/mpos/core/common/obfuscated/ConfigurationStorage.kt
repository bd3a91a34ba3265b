package io.mpos.core.common.obfuscated

import io.mpos.shared.provider.configuration.Configuration

/**
 * The offline configuration kept on the device; results arrive through the callbacks.
 */
interface ConfigurationStorage {

    fun loadConfiguration(listener: OperationCallback<Configuration>)

    fun saveConfiguration(configuration: Configuration, listener: OperationCallback<Void>)

    fun deleteConfiguration(listener: OperationCallback<Void>)
}
