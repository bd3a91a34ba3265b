/*
 * Groups the four offline query sets behind one Transacter so their calls can share a transaction;
 * the companion supplies the schema to create tables with and builds a database over a given
 * SqlDriver.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.mpospersistence.schema
import io.mpos.persistence.mpospersistence.newInstance

interface MposDatabase : Transacter {
    val offlineConfigurationQueries: OfflineConfigurationQueries

    val offlineMetricsQueries: OfflineMetricsQueries

    val offlineTransactionsQueries: OfflineTransactionsQueries

    val voidQueueEntriesQueries: VoidQueueEntriesQueries

    companion object {
        val schema: SqlDriver.Schema
            get() = MposDatabase::class.schema

        operator fun invoke(driver: SqlDriver): MposDatabase {
            return MposDatabase::class.newInstance(driver)
        }
    }
}
