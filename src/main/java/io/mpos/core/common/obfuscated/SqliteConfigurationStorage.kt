package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.logger.logError
import io.mpos.persistence.OfflineConfigurationQueries
import io.mpos.provider.ProviderMode
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.dto.LocalConfigurationDto
import io.mpos.shared.processors.payworks.services.response.getBackendObjectMapper
import io.mpos.shared.provider.configuration.Configuration

import java.util.Objects

import kotlin.reflect.typeOf

import l4.b0_2
import l4.h_2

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
internal class SqliteConfigurationStorage(
    private val merchantId: String,
    private val databaseQueries: OfflineConfigurationQueries,
    private val configurationToDtoConverter: ConfigurationToConfigurationDtoConverter,
    private val dtoToConfigurationConverter: ConfigurationDtoToConfigurationConverter,
    private val jsonFormat: v4.a_2 = getBackendObjectMapper(),
    private val dispatcher: l4.H_2 = b0_2.b(),
    private val providerMode: ProviderMode
): ProviderConfigurationStore {
    override suspend fun loadConfiguration(): CommonResult<Configuration> = executeQuery {
        // With no stored row, let is skipped and the null becomes the missing-configuration error.
        databaseQueries.getConfiguration(merchantId).executeAsOneOrNull()?.let { configurationString ->
            val configurationDto: LocalConfigurationDto = jsonFormat.b(q4.l_2.c(jsonFormat.a(), typeOf<LocalConfigurationDto>()) as q4.b_2<LocalConfigurationDto>, configurationString)
            dtoToConfigurationConverter.createConfiguration(configurationDto)
        }
    }

    override suspend fun loadDefaultConfiguration(): CommonResult<Unit> = executeQuery {
        // Only this merchant's stored row is removed.
        databaseQueries.deleteConfiguration(merchantId)
    }

    override suspend fun saveConfiguration(configuration: Configuration): CommonResult<Unit> = executeQuery {
        Objects.toString(configuration)
        val localConfigurationDto = configurationToDtoConverter.createConfigurationDto(configuration)
        // Encoded with the same jsonFormat and LocalConfigurationDto type that loadConfiguration
        // decodes with, so the stored string reads back as the same shape.
        val serialized = jsonFormat.c(q4.l_2.c(jsonFormat.a(), typeOf<LocalConfigurationDto>()) as q4.b_2<LocalConfigurationDto>, localConfigurationDto)
        databaseQueries.setConfiguration(merchantId, serialized, providerMode.name)
    }

    /**
     * Every query goes through here so that a null result and a thrown Exception both come back as
     * CommonResult.Error rather than escaping to the caller.
     */
    private suspend fun<T> executeQuery(blocking: () -> T?): CommonResult<T> = h_2.g(dispatcher) {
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
