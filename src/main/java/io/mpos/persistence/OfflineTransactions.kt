package io.mpos.persistence

/**
 *
 * @property transactionId NOT NULL
 * @property merchantId NOT NULL
 * @property transactionJson NOT NULL
 * @property provider NOT NULL
 */
data class OfflineTransactions (
        val id: Long,
        val transactionId: String,
        val merchantId: String,
        val transactionJson: String,
        val provider: String
) {
    /**
     * Prints transactionJson verbatim, alongside both the numeric id and the string transactionId.
     */
    override fun toString(): String =
"""
  |OfflineTransactions [
  |  id: $id
  |  transactionId: $transactionId
  |  merchantId: $merchantId
  |  transactionJson: $transactionJson
  |  provider: $provider
  |]
  """.trimMargin()
}
