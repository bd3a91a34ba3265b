/*
 * One transaction row with its id and JSON text, printed across several lines.
 */
package io.mpos.persistence.offlineTransactions

data class Select(
  val id: Long,
  val transactionJson: String
) {
  override fun toString(): String = """
  |Select [
  |  id: $id
  |  transactionJson: $transactionJson
  |]
  """.trimMargin()
}
