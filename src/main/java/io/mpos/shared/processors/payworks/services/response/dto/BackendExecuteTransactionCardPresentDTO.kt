/*
 * Models card-present transaction data for kotlinx.serialization, with every property nullable and
 * defaulting to null, so keys absent from the input stay unset when decoded. Nested DTOs carry the
 * ICC, encrypted and reader data, and maskedAccountNumber alone uses NonEmptyStringSerializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.processors.payworks.services.response.CardHolderPresenceType
import io.mpos.shared.serialization.NonEmptyStringSerializer
import kotlinx.serialization.Serializable

/**
 * Properties are mutable vars, so decoded instances can be changed afterwards; the generated
 * equals and hashCode compare all fifteen constructor properties.
 */
@Serializable
data class BackendExecuteTransactionCardPresentDTO (
    var paymentScheme: String? = null,
    @Serializable(with = NonEmptyStringSerializer::class)
    var maskedAccountNumber: String? = null,
    var maskedTrack2: String? = null,
    var mode: String? = null,
    var fallbackReason: String? = null,
    var iccData: BackendExecuteTransactionIccDataDTO? = null,
    var sred: BackendExecuteTransactionEncryptedDataDTO? = null,
    var pin: BackendExecuteTransactionEncryptedDataDTO? = null,
    var mac: BackendExecuteTransactionEncryptedDataDTO? = null,
    var verificationMethod: String? = null,
    var expiryMonth: String? = null,
    var expiryYear: String? = null,
    var reader: BackendExecuteTransactionReaderDataDTO? = null,
    var bypassedVerificationMethods: Set<String>? = null,
    var cardHolderPresence: CardHolderPresenceType? = null,
)
