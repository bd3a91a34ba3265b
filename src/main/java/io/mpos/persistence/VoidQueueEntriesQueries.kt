/*
 * Keeps void entries with a reason and start time, deleted by transactionId alone; selectAll
 * returns every entry, either as VoidQueueEntries or built by a mapper from the five columns.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface VoidQueueEntriesQueries : Transacter {
    fun addOrUpdate(
        transactionId: String,
        merchantId: String,
        voidReason: String,
        voidStart: Long,
        provider: String
    )

    fun delete(transactionId: String)

    fun selectAll(): Query<VoidQueueEntries>

    fun <T : Any> selectAll(mapper: (
            transactionId: String,
            merchantId: String,
            voidReason: String,
            voidStart: Long,
            provider: String
    ) -> T): Query<T>
}
