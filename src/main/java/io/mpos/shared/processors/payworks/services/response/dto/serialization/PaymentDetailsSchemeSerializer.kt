package io.mpos.shared.processors.payworks.services.response.dto.serialization

import io.mpos.paymentdetails.PaymentDetailsScheme

/**
 * [PaymentDetailsScheme] by entry name, the key of the scheme assets; unknown strings read as
 * UNKNOWN and null writes as UNKNOWN.
 */
internal object PaymentDetailsSchemeSerializer : EnumStringSerializer<PaymentDetailsScheme>(PaymentDetailsScheme::class.java) {

    override val fallbackValue: PaymentDetailsScheme
        get() = PaymentDetailsScheme.UNKNOWN

    override fun serialize(enumValue: PaymentDetailsScheme?): String = (enumValue ?: fallbackValue).name

    override fun deserialize(enumString: String?): PaymentDetailsScheme =
        PaymentDetailsScheme.values().firstOrNull { it.name == enumString } ?: fallbackValue

    @JvmStatic
    fun getInstance(): PaymentDetailsSchemeSerializer = this
}
