/*
 * Result of a tip prompt: a cancellation, or an accepted tip amount.
 */
package io.mpos.accessories.components.interaction.tipping

import java.math.BigDecimal

sealed class TipResult {
    object Cancel : TipResult()
    data class Accept(val amount: BigDecimal) : TipResult()
}
