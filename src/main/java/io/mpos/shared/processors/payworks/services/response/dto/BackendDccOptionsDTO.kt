/*
 * Carries the payment schemes a backend reports for DCC options, decoded into an EnumSet.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.serialization.PaymentDetailsSchemeEnumSetSerializer
import kotlinx.serialization.Serializable
import java.util.EnumSet

/**
 * A missing supportedSchemes key decodes to an empty set, never to null.
 */
@Serializable
data class BackendDccOptionsDTO(
        @Serializable(with = PaymentDetailsSchemeEnumSetSerializer::class) val supportedSchemes: EnumSet<PaymentDetailsScheme> = EnumSet.noneOf(PaymentDetailsScheme::class.java)
)
