/*
 * Contract for checking an entered tip against the tipping and transaction parameters, giving
 * Success(Unit) or an Error carrying a TippingValidationError.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

internal interface TippingValidator {

    fun validate(tip: BigDecimal, parameters: TippingParameters, transactionParameters: TransactionParameters) : CommonResult<Unit, TippingValidationError>
}
