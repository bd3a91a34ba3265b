package io.mpos.persistence

/**
 *
 * @property transactionId NOT NULL
 * @property merchantId NOT NULL
 * @property voidReason NOT NULL
 * @property provider NOT NULL
 */
data class VoidQueueEntries (
        val transactionId: String,
        val merchantId: String,
        val voidReason: String,
        val voidStart: Long,
        val provider: String
) {
    /**
     * Unlike the other records, this one has no numeric id column.
     */
    override fun toString(): String =
"""
  |VoidQueueEntries [
  |  transactionId: $transactionId
  |  merchantId: $merchantId
  |  voidReason: $voidReason
  |  voidStart: $voidStart
  |  provider: $provider
  |]
  """.trimMargin()
}
