package io.mpos.accessories.components.input

import io.mpos.accessories.components.interaction.tipping.TipResult
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult

/**
 * The outcome of asking for a tip: the tip the customer accepted or cancelled, or an error.
 */
typealias AskForTipResult = CommonResult<TipResult, MposError>
