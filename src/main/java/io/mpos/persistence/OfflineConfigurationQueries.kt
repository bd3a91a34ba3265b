/*
 * Reads, writes and deletes stored configuration keyed by merchant id; getConfiguration returns a
 * Query that runs only when executed.
 */
package io.mpos.persistence

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface OfflineConfigurationQueries : Transacter {
    fun deleteConfiguration(merchantId: String)

    fun getConfiguration(merchantId: String): Query<Any>

    fun setConfiguration(
        merchantId: String,
        configuration: String,
        provider: String
    )
}
