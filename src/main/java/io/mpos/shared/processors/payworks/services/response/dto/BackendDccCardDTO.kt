/*
 * Carries card details from a backend response for kotlinx.serialization; every property is
 * nullable and defaults to null, so keys missing from the input decode without error.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.NonEmptyStringSerializer
import kotlinx.serialization.Serializable

@Serializable
data class BackendDccCardDTO(
    var paymentScheme: String? = null,
    @Serializable(NonEmptyStringSerializer::class) var maskedAccountNumber: String? = null,
    var sred: BackendExecuteTransactionEncryptedDataDTO? = null,
    var reader: BackendExecuteTransactionReaderDataDTO? = null,
    var mode: String? = null
)
