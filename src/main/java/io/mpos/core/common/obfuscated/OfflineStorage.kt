/*
 * Builds the three offline stores, for transactions, configuration and metrics, over one database
 * and exposes them through StorageProvider. All three are created once at construction with the
 * same merchant id and provider mode, so the rows they write or read are scoped to that merchant.
 * Each getter returns the same instance on every call.
 */
package io.mpos.core.common.obfuscated

import io.mpos.persistence.MposDatabase
import io.mpos.provider.ProviderMode
import io.mpos.shared.offline.ConfigurationDtoToConfigurationConverter
import io.mpos.shared.offline.ConfigurationToConfigurationDtoConverter
import io.mpos.shared.offline.OfflineTransactionDtoToTransactionConverter
import io.mpos.shared.offline.TransactionToOfflineTransactionDtoConverter
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper
import java.text.DateFormat

class OfflineStorage(
    merchantId: String,
    database: MposDatabase,
    iso8601DateFormat: DateFormat,
    providerMode: ProviderMode,
) : StorageProvider {
    /**
     * Both transaction converters receive the same date format instance, so encoding and decoding
     * use one pattern.
     */
    private val transactionStorage =
        OfflineTransactionStorage(
            merchantId = merchantId,
            databaseQueries = database.offlineTransactionsQueries,
            transactionToDtoConverter =
                TransactionToOfflineTransactionDtoConverter(
                    DTOConversionHelper(),
                    iso8601DateFormat,
                ),
            dtoToTransactionConverter =
                OfflineTransactionDtoToTransactionConverter(
                    DTOConversionHelper(),
                    iso8601DateFormat,
                ),
            providerMode = providerMode,
        )

    private val configurationStorage =
        SqliteConfigurationStorage(
            merchantId = merchantId,
            databaseQueries = database.offlineConfigurationQueries,
            configurationToDtoConverter = ConfigurationToConfigurationDtoConverter(DTOConversionHelper()),
            dtoToConfigurationConverter = ConfigurationDtoToConfigurationConverter(DTOConversionHelper()),
            providerMode = providerMode,
        )

    /**
     * Metrics keep the storage's default JSON mapper and IO dispatcher, since only the required
     * arguments are passed.
     */
    private val metricsStorage =
        OfflineMetricsStorage(
            merchantId = merchantId,
            databaseQueries = database.offlineMetricsQueries,
            providerMode = providerMode,
        )

    override fun getTransactionStore() = transactionStorage

    override fun getConfigurationStore() = configurationStorage

    override fun getMetricsStore() = metricsStorage
}
