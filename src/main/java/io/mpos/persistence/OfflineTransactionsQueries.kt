package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OfflineTransactionsQueries : Transacter {
    fun count(merchantId: String): Query<Any>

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
    ): Query<Any>

    /**
     * The mapper gets no merchantId, since the merchantId argument already fixes it.
     */
    fun <T : Any> select(
            merchantId: String,
            limit: Long,
            offset: Long,
            mapper: (
                    id: Long,
                    transactionId: String,
                    transactionJson: String,
                    provider: String
            ) -> T
    ): Query<T>

    /**
     * A transactionId is matched only within the given merchant.
     */
    fun selectById(
        transactionId: String,
        merchantId: String
    ): Query<Any>

    /**
     * Order is transactionJson, merchantId, transactionId. Swapping these Strings still compiles
     * but targets the wrong row.
     */
    fun update(
        transactionJson: String,
        merchantId: String,
        transactionId: String
    )
}
