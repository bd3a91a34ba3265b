/*
 * Receives card-detection callbacks for a payment accessory: cancel with a reason, failure with an
 * MposError, or success with the detected card type and any magstripe data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.paymentdetails.MagstripeInformation

internal class NoOpDetectCardListener: CardProcessingDetectCardListener {
    override fun cancel(accessory: PaymentAccessory?, cancelReason: AbstractCardProcessingModule.CancelReason?) {
        TODO("Not yet implemented")
    }

    override fun failure(accessory: PaymentAccessory?, error: MposError?) {
        // The template writes the error's string form, or the text "null" when none was passed, as
        // a warning under the TerminalGateway tag.
        logWarn("TerminalGateway", "error: $error")
        TODO("Not yet implemented")
    }

    override fun success(
        accessory: PaymentAccessory?,
        cardType: AbstractCardProcessingModule.CardType?,
        magstripeInformation: MagstripeInformation?
    ) {
        TODO("Not yet implemented")
    }
}
