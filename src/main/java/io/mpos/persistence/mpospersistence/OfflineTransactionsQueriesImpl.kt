/*
 * Stores offline transactions per merchant in the SQLite table OfflineTransactions through a
 * SqlDriver. Reads are returned as SQLDelight Query objects, and writes run as direct statements.
 * Each read builds an inner query class that keeps its arguments and binds them whenever it
 * executes. That query joins one of three listener lists. Every write runs its statement and then
 * notifies all three lists, so any observed count, lookup or page re-runs.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.OfflineTransactionsQueries
import io.mpos.persistence.offlineTransactions.Select

internal class OfflineTransactionsQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineTransactionsQueries {
  /**
   * Listeners for live selectById queries. The copy-on-write list lets notification iterate while
   * listeners are added or removed.
   */
  internal val selectById: MutableList<Query<*>> = copyOnWriteList()

  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads only the transactionJson column. The !! throws if that column comes back null.
   */
  override fun selectById(transactionId: String, merchantId: String): Query<String> = SelectByIdQuery(transactionId, merchantId) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * The default mapper packs each row into a Select value.
   */
  override fun select(merchantId: String, limit: Long, offset: Long): Query<Select> = select(merchantId, limit, offset) {
      id, transactionJson ->
    Select(
      id,
      transactionJson
    )
  }

  /**
   * Pages through one merchant's rows. For example, limit 20 with offset 40 yields rows 41 to 60
   * in id order.
   */
  override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (id: Long, transactionJson: String) -> T
  ): Query<T> = SelectQuery(merchantId, limit, offset) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * count(*) always returns exactly one row, so a merchant with no rows yields 0 rather than an
   * empty result.
   */
  override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  override fun insert(
    transactionId: String,
    merchantId: String,
    transactionJson: String,
    provider: String
  ) {
    // Values bind by 1-based index in the same order as the column list.
    driver.execute(-867319963, """
    |INSERT INTO OfflineTransactions (transactionId, merchantId, transactionJson, provider)
    |VALUES (?, ?, ?, ?)
    """.trimMargin(), 4) {
      bindString(1, transactionId)
      bindString(2, merchantId)
      bindString(3, transactionJson)
      bindString(4, provider)
    }
    // A write cannot tell which cached results it changed, so it notifies count, selectById and
    // select listeners alike.
    notifyQueries(-867319963) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select
    }
  }

  /**
   * The new JSON binds first, then the merchantId and transactionId filter. If no row matches,
   * nothing changes, but listeners are still notified.
   */
  override fun update(
    transactionJson: String,
    merchantId: String,
    transactionId: String
  ) {
    driver.execute(-522373771, """
    |UPDATE OfflineTransactions
    |SET transactionJson = ?
    |WHERE merchantId = ? AND transactionId = ?
    """.trimMargin(), 3) {
      bindString(1, transactionJson)
      bindString(2, merchantId)
      bindString(3, transactionId)
    }
    notifyQueries(-522373771) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select
    }
  }

  override fun delete(ids: Collection<Long>) {
    // One "?" placeholder per id, e.g. "(?,?,?)"
    val idsIndexes = createArguments(count = ids.size)
    // The SQL text changes with the number of ids, so no statement identifier is passed for this
    // statement.
    driver.execute(null, """
    |DELETE FROM OfflineTransactions
    |WHERE id IN $idsIndexes
    """.trimMargin(), ids.size) {
      // forEachIndexed counts from 0 while placeholders count from 1. For ids [7, 9], 7 binds at 1
      // and 9 at 2.
      ids.forEachIndexed { index, id_ ->
          bindLong(index + 1, id_)
      }
    }
    notifyQueries(-1018985897) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select
    }
  }

  /**
   * Removes every row belonging to one merchant in a single statement.
   */
  override fun deleteAll(merchantId: String) {
    driver.execute(220056522, """
    |DELETE FROM OfflineTransactions
    |WHERE merchantId = ?
    """.trimMargin(), 1) {
      bindString(1, merchantId)
    }
    notifyQueries(220056522) { database.offlineTransactionsQueries.count +
        database.offlineTransactionsQueries.selectById + database.offlineTransactionsQueries.select
    }
  }

  /**
   * Keeps its arguments so that a re-run after notification repeats the same lookup.
   */
  private inner class SelectByIdQuery<out T : Any>(
    public val transactionId: String,
    public val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(selectById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-893719142, """
        |SELECT transactionJson
        |FROM OfflineTransactions
        |WHERE transactionId = ? AND merchantId = ?
        """.trimMargin(), 2) {
          bindString(1, transactionId)
          bindString(2, merchantId)
        }

    override fun toString(): String = "OfflineTransactions.sq:selectById"
  }

  private inner class SelectQuery<out T : Any>(
    public val merchantId: String,
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    /**
     * Ordering by id keeps LIMIT/OFFSET pages consistent between calls as long as the rows do not
     * change.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-589549144, """
        |SELECT id, transactionJson
        |FROM OfflineTransactions
        |WHERE merchantId = ? ORDER BY id LIMIT ? OFFSET ?
        """.trimMargin(), 3) {
          bindString(1, merchantId)
          bindLong(2, limit)
          bindLong(3, offset)
        }

    override fun toString(): String = "OfflineTransactions.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    public val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    /**
     * Counts only the given merchant's rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(-2111697181, """
        |SELECT count(*) FROM OfflineTransactions
        |WHERE merchantId = ?
        """.trimMargin(), 1) {
          bindString(1, merchantId)
        }

    override fun toString(): String = "OfflineTransactions.sq:count"
  }
}
