/*
 * Carries encrypted transaction data and its ksn; both default to null when absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendExecuteTransactionEncryptedDataDTO(
    var data: String? = null,
    var ksn: String? = null,
)
