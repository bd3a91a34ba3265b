/*
 * Stores, deletes and reads one configuration string per merchant. Each write runs its statement
 * and then notifies the listeners in getConfiguration, so live configuration queries re-run after
 * a set or a delete.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.OfflineConfigurationQueries

internal class OfflineConfigurationQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineConfigurationQueries {
  /**
   * These are the listeners of active configuration queries, held in a copy-on-write list so that
   * listeners can be registered while a notification is in progress.
   */
  internal val getConfiguration: MutableList<Query<*>> = copyOnWriteList()

  override fun deleteConfiguration(merchantId: String) {
    driver.execute(2127516560, """
        |DELETE FROM OfflineConfiguration
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
          bindString(1, merchantId)
        }
    // Notification goes through the database's query set, so listeners registered there are the
    // ones that re-run.
    notifyQueries(2127516560, { database.offlineConfigurationQueries.getConfiguration })
  }

  override fun setConfiguration(
    merchantId: String,
    configuration: String,
    provider: String
  ) {
    // The three values bind in table column order: merchantId, configuration, provider. An
    // existing row for the same merchant is replaced.
    driver.execute(-843036849, """
        |INSERT OR REPLACE INTO OfflineConfiguration
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, merchantId)
          bindString(2, configuration)
          bindString(3, provider)
        }
    notifyQueries(-843036849, { database.offlineConfigurationQueries.getConfiguration })
  }

  /**
   * The !! cannot fail on a stored row because the column is NOT NULL. The query yields zero or
   * one row, since merchantId is unique.
   */
  override fun getConfiguration(merchantId: String): Query<String> = GetConfigurationQuery(merchantId) { cursor ->
    cursor.getString(0)!!
  }

  private inner class GetConfigurationQuery<out T : Any>(
    public val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(getConfiguration, mapper) {
    /**
     * Each execution runs the SELECT again with the captured merchantId, so results reflect writes
     * made since the last run.
     */
    override fun execute(): SqlCursor = driver.executeQuery(988405979, """
    |SELECT configuration
    |FROM OfflineConfiguration
    |WHERE merchantId = ?
    """.trimMargin(), 1) {
      bindString(1, merchantId)
    }

    override fun toString(): String = "OfflineConfiguration.sq:getConfiguration"
  }
}
