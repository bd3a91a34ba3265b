/*
 * Holds one query set per table, all built on the same driver and on this database as their
 * transacter. The nested Schema creates four tables and two indexes. Schema.create has to run on
 * an empty database before any query set is used. The version is 1 and migrate does nothing, so a
 * version change leaves existing tables as they are.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import io.mpos.persistence.MposDatabase

internal class MposDatabaseImpl(
    driver: SqlDriver) : TransacterImpl(driver), MposDatabase {
  /**
   * Each query set receives this database, so its writes can notify listener lists held by the
   * database's own query sets.
   */
  override val offlineConfigurationQueries: OfflineConfigurationQueriesImpl = OfflineConfigurationQueriesImpl(this,
      driver)

  override val offlineMetricsQueries: OfflineMetricsQueriesImpl = OfflineMetricsQueriesImpl(this, driver)

  override val offlineTransactionsQueries: OfflineTransactionsQueriesImpl = OfflineTransactionsQueriesImpl(this,
      driver)

  override val voidQueueEntriesQueries: VoidQueueEntriesQueriesImpl = VoidQueueEntriesQueriesImpl(this, driver)

  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 1

    // Runs six statements in order, creating the tables first and then the indexes that reference
    // them.
    override fun create(driver: SqlDriver) {
      driver.execute(null, """
          |CREATE TABLE OfflineMetrics (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  merchantId TEXT NOT NULL,
          |  metricsJson TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE TABLE OfflineTransactions (
          |  id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |  transactionId TEXT NOT NULL,
          |  merchantId TEXT NOT NULL,
          |  transactionJson TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Because transactionId is the primary key, each transaction can have at most one void queue
      // row.
      driver.execute(null, """
          |CREATE TABLE VoidQueueEntries (
          |  transactionId TEXT NOT NULL PRIMARY KEY,
          |  merchantId TEXT NOT NULL,
          |  voidReason TEXT NOT NULL,
          |  voidStart INTEGER NOT NULL,
          |  provider TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // Because merchantId is the primary key, each merchant has at most one configuration row,
      // and the INSERT OR REPLACE in setConfiguration relies on that key.
      driver.execute(null, """
          |CREATE TABLE OfflineConfiguration (
          |  merchantId TEXT NOT NULL PRIMARY KEY,
          |  configuration TEXT NOT NULL,
          |  provider TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, """
          |CREATE INDEX merchant_idx
          |ON OfflineMetrics (merchantId)
          """.trimMargin(), 0)
      // This composite index leads with merchantId, so it serves lookups by merchant alone as well
      // as by merchant and transaction together.
      driver.execute(null, """
          |CREATE INDEX merchant_id_idx
          |ON OfflineTransactions (merchantId, transactionId)
          """.trimMargin(), 0)
    }

    // The body is empty, so any pair of old and new versions leaves the stored tables untouched.
    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
    }
  }
}
