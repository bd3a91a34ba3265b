/*
 * One stored metrics record: a numeric id, the owning merchant, the metrics as JSON text and the
 * provider.
 */
package io.mpos.persistence

data class OfflineMetrics (
        val id: Long,
        val merchantId: String,
        val metricsJson: String,
        val provider: String
) {
    override fun toString(): String =
"""
  |OfflineMetrics [
  |  id: $id
  |  merchantId: $merchantId
  |  metricsJson: $metricsJson
  |  provider: $provider
  |]
  """.trimMargin()
}
