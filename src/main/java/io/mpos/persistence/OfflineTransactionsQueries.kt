/*
 * Stores offline transactions as JSON text per merchant, each with a numeric row id and a
 * transactionId. Rows are paged with limit and offset, removed by row ids or all at once per
 * merchant, and read or rewritten by transactionId with merchantId.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import io.mpos.persistence.offlineTransactions.Select

interface OfflineTransactionsQueries : Transacter {
    fun count(merchantId: String): Query<Long>

    /**
     * @param ids NOT NULL
     */
    fun delete(ids: Collection<Long>)

    fun deleteAll(merchantId: String)

    fun insert(
        transactionId: String,
        merchantId: String,
        transactionJson: String,
        provider: String
    )

    fun select(
            merchantId: String,
            limit: Long,
            offset: Long
    ): Query<Select>

    fun <T : Any> select(
            merchantId: String,
            limit: Long,
            offset: Long,
            mapper: (id: Long, transactionJson: String) -> T
    ): Query<T>

    fun selectById(
        transactionId: String,
        merchantId: String
    ): Query<String>

    /**
     * The parameter order differs from selectById: JSON first, then merchantId, then
     * transactionId.
     */
    fun update(
        transactionJson: String,
        merchantId: String,
        transactionId: String
    )
}
