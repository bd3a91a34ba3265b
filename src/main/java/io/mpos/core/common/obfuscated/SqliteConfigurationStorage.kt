package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.errors.ErrorType
import io.mpos.logger.logError
import io.mpos.persistence.OfflineConfigurationQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import io.mpos.shared.provider.configuration.Configuration
import kotlinx.serialization.serializer

import java.util.Objects

import kotlin.reflect.typeOf

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Provides storage of configuration objects to the local SQLite database.
 *
 * @property merchantId the merchantId of the currently logged in merchant
 * @property databaseQueries query collection for Configurations in the local SQLite database
 * @property configurationToDtoConverter converts a given configuration to a configuration data transfer object
 * @property dtoToConfigurationConverter converts a given configuration data transfer object to a configuration
 * @property jsonFormat string serialization format used to store the configuration data transfer objects
 * @property dispatcher dispatcher on which the queries are executed
 */
class SqliteConfigurationStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineConfigurationQueries,
    private val configurationToDtoConverter: ConfigurationToConfigurationDtoConverter,
    private val dtoToConfigurationConverter: ConfigurationDtoToConfigurationConverter,
    private val jsonFormat: kotlinx.serialization.json.Json = backendObjectMapper,
    private val dispatcher: kotlinx.coroutines.CoroutineDispatcher = Dispatchers.IO,
    private val providerMode: ProviderMode
): ProviderConfigurationStore {
    override suspend fun loadConfiguration(): CommonResult<Configuration, MposError> = executeQuery {
        // With no stored row, let is skipped and the null becomes the missing-configuration error.
        databaseQueries.getConfiguration(merchantId).executeAsOneOrNull()?.let { configurationString ->
            val configurationDto: LocalConfigurationDto = jsonFormat.decodeFromString(jsonFormat.serializersModule.serializer(typeOf<LocalConfigurationDto>()) as kotlinx.serialization.KSerializer<LocalConfigurationDto>, configurationString as String)
            dtoToConfigurationConverter.createConfiguration(configurationDto)
        }
    }

    override suspend fun deleteConfiguration(): CommonResult<Unit, MposError> = executeQuery {
        // Only this merchant's stored row is removed.
        databaseQueries.deleteConfiguration(merchantId)
    }

    override suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit, MposError> = executeQuery {
        Objects.toString(configuration)
        val localConfigurationDto = configurationToDtoConverter.createConfigurationDto(configuration)
        // Encoded with the same jsonFormat and LocalConfigurationDto type that loadConfiguration
        // decodes with, so the stored string reads back as the same shape.
        val serialized = jsonFormat.encodeToString(jsonFormat.serializersModule.serializer(typeOf<LocalConfigurationDto>()) as kotlinx.serialization.KSerializer<LocalConfigurationDto>, localConfigurationDto)
        databaseQueries.setConfiguration(merchantId, serialized, providerMode.name)
    }

    /**
     * Every query goes through here so that a null result and a thrown Exception both come back as
     * CommonResult.Error rather than escaping to the caller.
     */
    private suspend fun<T> executeQuery(blocking: () -> T?): CommonResult<T, MposError> = withContext(dispatcher) {
        try {
            val result = blocking()
            // A null result, for example no row for merchantId, is reported as
            // SDK_CONFIGURATION_MISSING, so blocks must return non-null on success.
            if (result != null) {
                CommonResult.Success(result)
            } else {
                CommonResult.Error(DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING))
            }
        } catch (e: Exception) {
            logError("SqliteOfflineConfigurationStorage", "Can't execute query", e)
            CommonResult.Error(DefaultMposError(e))
        }
    }

    companion object
}
