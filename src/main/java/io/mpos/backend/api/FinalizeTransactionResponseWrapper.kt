/*
 * Carries a status and a Transaction; input without a status still decodes.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeTransactionResponseWrapper(
    var status: String = "",
    var transaction: Transaction,
)
