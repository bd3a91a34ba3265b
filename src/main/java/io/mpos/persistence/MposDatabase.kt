package io.mpos.persistence

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.mpospersistence.getSchema
import io.mpos.persistence.mpospersistence.newInstance

interface MposDatabase : Transacter {
    val offlineConfigurationQueries: OfflineConfigurationQueries

    val offlineMetricsQueries: OfflineMetricsQueries

    val offlineTransactionsQueries: OfflineTransactionsQueries

    val voidQueueEntriesQueries: VoidQueueEntriesQueries

    companion object {
        val schema: SqlDriver.Schema
            get() = getSchema(MposDatabase::class)

        /**
         * Lets callers write MposDatabase(driver). The instance, like schema, is resolved from the
         * interface's class.
         */
        operator fun invoke(driver: SqlDriver): MposDatabase {
            return newInstance(MposDatabase::class, driver)
        }
    }
}
