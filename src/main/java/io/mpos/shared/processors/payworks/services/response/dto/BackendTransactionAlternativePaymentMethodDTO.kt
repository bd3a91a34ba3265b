/*
 * Describes an alternative payment method by scheme, source and shopper account identifier;
 * because every field defaults to null, missing keys decode as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.paymentdetails.PaymentDetailsSource
import kotlinx.serialization.Serializable

@Serializable
data class BackendTransactionAlternativePaymentMethodDTO(
    var scheme: PaymentDetailsScheme? = null,
    var source: PaymentDetailsSource? = null,
    var shopperAccountIdentifier: String? = null
)
