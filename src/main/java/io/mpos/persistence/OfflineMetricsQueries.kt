package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import io.mpos.persistence.offlineMetrics.Select

interface OfflineMetricsQueries : Transacter {
    fun count(merchantId: String): Query<Long>

    /**
     * @param ids NOT NULL
     */
    fun delete(ids: Collection<Long>)

    fun insert(
        merchantId: String,
        metricsJson: String,
        provider: String
    )

    /**
     * limit and offset page through one merchant's rows. The mapper overload builds T from each
     * row's two selected columns.
     */
    fun select(
            merchantId: String,
            limit: Long,
            offset: Long
    ): Query<Select>

    fun <T : Any> select(
            merchantId: String,
            limit: Long,
            offset: Long,
            mapper: (id: Long, metricsJson: String) -> T
    ): Query<T>
}
