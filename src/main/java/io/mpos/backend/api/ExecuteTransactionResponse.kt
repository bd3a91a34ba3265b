/*
 * Serializable response body carrying one transaction, empty by default.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponse (
  var transaction: Transaction = Transaction()
)
