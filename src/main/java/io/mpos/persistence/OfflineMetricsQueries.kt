package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OfflineMetricsQueries : Transacter {
    fun count(merchantId: String): Query<Any>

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
     * row's four columns.
     */
    fun select(
            merchantId: String,
            limit: Long,
            offset: Long
    ): Query<Any>

    fun <T : Any> select(
            merchantId: String,
            limit: Long,
            offset: Long,
            mapper: (id: Long, merchantId: String, metricsJson: String, provider: String) -> T
    ): Query<T>
}
