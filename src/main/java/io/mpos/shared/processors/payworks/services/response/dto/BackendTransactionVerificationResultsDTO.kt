/*
 * Carries the backend's verification outcomes for the address ZIP code, the street and the card
 * code.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.TransactionVerificationResult
import kotlinx.serialization.Serializable

/**
 * The null defaults let a response that omits any of these fields still deserialize.
 */
@Serializable
data class BackendTransactionVerificationResultsDTO(
    var avsZipCode: TransactionVerificationResult? = null,
    var avsStreet: TransactionVerificationResult? = null,
    var cvv: TransactionVerificationResult? = null
)
