/*
 * Holds tipping settings decoded from a service response by kotlinx.serialization into one flat
 * data class. Amount and percentage values are BigDecimal and pass through BigDecimalSerializer,
 * while flags and digit counts are plain Boolean and Int.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Every property is a nullable var defaulting to null, so an instance can be built with no
 * arguments, and any key missing from the decoded input stays null; readers must null-check each
 * value before using it.
 */
@Serializable data class TippingParametersDTO(
    var showTotalAmountConfirmationScreen: Boolean? = null,
    var zeroAmountDefaultsToTransactionAmount: Boolean? = null,
    var showAddTipConfirmationScreen: Boolean? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var suggestedTipAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var suggestedTipPercentage: BigDecimal? = null,
    var decimalDigits: Int? = null,
    var fractionDigits: Int? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var maxTipAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var maxTipPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var minPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var maxPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var fixedPercentage: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var percentage1: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var percentage2: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var percentage3: BigDecimal? = null
)
