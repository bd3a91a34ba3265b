/*
 * Holds EMV receipt values as nullable strings: transaction status information, terminal
 * verification result, application ID and label.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding succeeds with any of these keys omitted.
 */
@Serializable
data class BackendReceiptDetailsEntityDTO(
    var transactionStatusInformation: String? = null,
    var terminalVerificationResult: String? = null,
    var applicationID: String? = null,
    var applicationLabel: String? = null
)
