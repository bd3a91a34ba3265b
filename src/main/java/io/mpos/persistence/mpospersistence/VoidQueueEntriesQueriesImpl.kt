/*
 * Stores and reads void queue rows in the VoidQueueEntries table through the SqlDriver. Reads
 * return a Query that maps each cursor row through a mapper. Writes run a bound statement and then
 * notify the queries held in selectAll, so listeners on selectAll results re-query.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.VoidQueueEntries
import io.mpos.persistence.VoidQueueEntriesQueries

internal class VoidQueueEntriesQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), VoidQueueEntriesQueries {
  /**
   * Registry of listening selectAll queries that addOrUpdate and delete pass to notifyQueries
   * after each write.
   */
  internal val selectAll: MutableList<Query<*>> = copyOnWriteList()

  override fun selectAll(): Query<VoidQueueEntries> = selectAll { transactionId, merchantId,
      voidReason, voidStart, provider ->
    VoidQueueEntries(
      transactionId,
      merchantId,
      voidReason,
      voidStart,
      provider
    )
  }

  /**
   * Cursor indexes 0 to 4 follow the table's column order as returned by SELECT *, and the !!
   * calls treat every column as non-null.
   */
  override fun <T : Any> selectAll(mapper: (
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  ) -> T): Query<T> = Query(657564842, selectAll, driver, "VoidQueueEntries.sq", "selectAll", """
      |SELECT *
      |FROM VoidQueueEntries
      """.trimMargin()) { cursor ->
        mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!
    )
      }

  override fun addOrUpdate(
    transactionId: String,
    merchantId: String,
    voidReason: String,
    voidStart: Long,
    provider: String
  ) {
    // INSERT OR REPLACE replaces a row that clashes on a unique key instead of failing. Values
    // bind in table column order.
    driver.execute(212442290, """
        |INSERT OR REPLACE INTO VoidQueueEntries
        |VALUES (?, ?, ?, ?, ?)
        """.trimMargin(), 5) {
          bindString(1, transactionId)
          bindString(2, merchantId)
          bindString(3, voidReason)
          bindLong(4, voidStart)
          bindString(5, provider)
        }
    // Runs after the write, so notified selectAll listeners re-query and see the new row.
    notifyQueries(212442290, { database.voidQueueEntriesQueries.selectAll })
  }

  override fun delete(transactionId: String) {
    driver.execute(-1653561818, """
        |DELETE FROM VoidQueueEntries
        |WHERE transactionId = ?
        """.trimMargin(), 1) {
          bindString(1, transactionId)
        }
    // A transactionId with no row deletes nothing, but listeners are still notified.
    notifyQueries(-1653561818, { database.voidQueueEntriesQueries.selectAll })
  }
}
