package io.mpos.shared.serialization

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.shared.processors.payworks.services.response.dto.serialization.PaymentDetailsSchemeSerializer

/**
 * Reads and writes the payment details schemes as a list of their names.
 */
internal object PaymentDetailsSchemeEnumSetSerializer : BaseEnumSetSerializer<PaymentDetailsScheme>(PaymentDetailsSchemeSerializer, PaymentDetailsScheme::class.java)
