/*
 * One metrics row with its id and JSON text, printed across several lines.
 */
package io.mpos.persistence.offlineMetrics

data class Select(
  val id: Long,
  val metricsJson: String
) {
  override fun toString(): String = """
  |Select [
  |  id: $id
  |  metricsJson: $metricsJson
  |]
  """.trimMargin()
}
