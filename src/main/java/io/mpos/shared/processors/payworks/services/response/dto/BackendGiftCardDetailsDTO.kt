/*
 * Holds gift card balance details from a backend response; every field is nullable with a null
 * default.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization has no built-in serializer for java.util.Date or BigDecimal, so each such
 * field names its own serializer, while currency stays a plain string.
 */
@Serializable
data class BackendGiftCardDetailsDTO(
    @Serializable(with = DateSerializer::class)
    var expiryDate: Date? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var currentBalance: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var previousBalance: BigDecimal? = null,
    var currency: String? = null
) {}
