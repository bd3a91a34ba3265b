/*
 * Serializable transaction type detail carrying one optional code, null when absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendTransactionTypeDetailsDTO(
        var code: String? = null
)
