/*
 * Provides SQLDelight-backed access to the OfflineMetrics table: paged reads and counts per
 * merchant, inserts, and deletes by id. Reads return Query objects that register in the select or
 * count listener lists. Every insert and delete afterwards calls notifyQueries on both lists, so
 * active listeners re-run their queries. Cursor columns are mapped into Select rows or into a type
 * the caller supplies.
 */
package io.mpos.persistence.mpospersistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import io.mpos.persistence.OfflineMetricsQueries
import io.mpos.persistence.offlineMetrics.Select

internal class OfflineMetricsQueriesImpl(
  private val database: MposDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), OfflineMetricsQueries {
  /**
   * All SelectQuery instances share this listener list, and the count list below works the same
   * way for CountQuery.
   */
  internal val select: MutableList<Query<*>> = copyOnWriteList()

  internal val count: MutableList<Query<*>> = copyOnWriteList()

  public override fun select(
    merchantId: String,
    limit: Long,
    offset: Long
  ): Query<Select> = select(merchantId, limit, offset) { id_, metricsJson ->
    Select(
      id_,
      metricsJson
    )
  }

  /**
   * Rows come back ordered by id, so a limit of 20 with an offset of 40 returns this merchant's
   * third page of 20. The !! calls assume neither column is null.
   */
  public override fun <T : Any> select(
    merchantId: String,
    limit: Long,
    offset: Long,
    mapper: (Long, String) -> T
  ): Query<T> = SelectQuery(merchantId, limit, offset) { cursor ->
    // Column 0 is the id, column 1 the metrics JSON
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * count(*) returns a single row with the total in column 0.
   */
  public override fun count(merchantId: String): Query<Long> = CountQuery(merchantId) { cursor ->
    cursor.getLong(0)!!
  }

  public override fun delete(ids: Collection<Long>) {
    // For three ids this builds a placeholder group such as (?, ?, ?), so each id is bound as a
    // parameter.
    val idIndexes = createArguments(ids.size)
    driver.execute(null, """
    |DELETE FROM OfflineMetrics
    |WHERE id IN $idIndexes
    """.trimMargin(), ids.size) {
          // Statement parameters are 1-based
          ids.forEachIndexed { index, id_ ->
            bindLong(index + 1, id_)
          }
        }
    // A delete changes both page contents and totals, so listeners on both lists are told to
    // re-query.
    notifyQueries(-523341869) {
          database.offlineMetricsQueries.select + database.offlineMetricsQueries.count}
  }

  public override fun insert(
    merchantId: String,
    metricsJson: String,
    provider: String
  ) {
    // The provider column is written here but neither read returns it.
    driver.execute(-371675935, """
        |INSERT INTO OfflineMetrics (merchantId, metricsJson, provider)
        |VALUES (?, ?, ?)
        """.trimMargin(), 3) {
          bindString(1, merchantId)
          bindString(2, metricsJson)
          bindString(3, provider)
        }
    notifyQueries(-371675935) {
          database.offlineMetricsQueries.select + database.offlineMetricsQueries.count}
  }

  private inner class SelectQuery<out T : Any>(
    public val merchantId: String,
    public val limit: Long,
    public val offset: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(select, mapper) {
    /**
     * This is called each time results are requested, and it binds the stored arguments again.
     */
    public override fun execute(): SqlCursor = driver.executeQuery(-93905116,
        """
    |SELECT id, metricsJson
    |FROM OfflineMetrics
    |WHERE merchantId = ? ORDER BY id LIMIT ? OFFSET ?
    """.trimMargin(), 3) {
          bindString(1, merchantId)
          bindLong(2, limit)
          bindLong(3, offset)
        }

    public override fun toString(): String = "OfflineMetrics.sq:select"
  }

  private inner class CountQuery<out T : Any>(
    public val merchantId: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(count, mapper) {
    public override fun execute(): SqlCursor = driver.executeQuery(1090879975,
        """
    |SELECT count(*) FROM OfflineMetrics
    |WHERE merchantId = ?
    """.trimMargin(), 1) {
          bindString(1, merchantId)
        }

    public override fun toString(): String = "OfflineMetrics.sq:count"
  }
}
