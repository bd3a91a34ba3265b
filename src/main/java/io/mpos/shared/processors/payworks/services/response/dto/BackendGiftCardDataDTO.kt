/*
 * Holds a backend response's gift card data; every field is nullable and defaults to null, so
 * absent keys decode as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.serialization.NonEmptyStringSerializer
import kotlinx.serialization.Serializable

/**
 * Only maskedAccountNumber goes through NonEmptyStringSerializer; the other fields use default
 * serialization.
 */
@Serializable
data class BackendGiftCardDataDTO(
    @Serializable(with = NonEmptyStringSerializer::class)
    var maskedAccountNumber: String? = null,
    var maskedTrack2: String? = null,
    var mode: String? = null,
    var scheme: PaymentDetailsScheme? = null,
    var securityCode: String? = null
) {}
